/*
 * Declares JSON GET calls on /api/v2/applications: listing all applications, listing those
 * matching a publicId query parameter, and fetching one by id given as a path segment; @NotEmpty
 * asks bean validation to reject empty arguments.
 */
package com.telralix.iq.victoria.iqclient.api;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotEmpty;

@Path("/api/v2/applications")
public interface ApplicationEndpoint
{

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  ApplicationList getApplications();

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  ApplicationList getApplications(@NotEmpty @QueryParam("publicId") String publicId);

  @GET
  @Path("{applicationId}")
  @Produces(MediaType.APPLICATION_JSON)
  Application getApplication(@NotEmpty @PathParam("applicationId") String applicationId);

}
