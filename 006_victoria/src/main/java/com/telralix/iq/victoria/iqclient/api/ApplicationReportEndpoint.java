/*
 * Declares JSON GET calls under /api/v2/reports/applications that return report lists: one
 * covering every application, and one for the application whose id is given as a path segment.
 */
package com.telralix.iq.victoria.iqclient.api;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotEmpty;

@Path("/api/v2/reports/applications")
public interface ApplicationReportEndpoint
{

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  List<ApplicationReport> getReports();

  @GET
  @Path("{applicationId}")
  @Produces(MediaType.APPLICATION_JSON)
  List<ApplicationReport> getReport(@NotEmpty @PathParam("applicationId") String applicationId);

}
