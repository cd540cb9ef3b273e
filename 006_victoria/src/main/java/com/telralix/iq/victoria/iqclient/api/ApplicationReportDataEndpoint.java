/*
 * Declares one JSON GET that fetches the raw report data for a scan, addressed by the
 * application's public id and the scan id as path segments under /api/v2/applications.
 */
package com.telralix.iq.victoria.iqclient.api;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.hibernate.validator.constraints.NotEmpty;

@Path("/api/v2/applications")
public interface ApplicationReportDataEndpoint
{

  @GET
  @Path("{applicationPublicId}/reports/{scanId}/raw")
  @Produces(MediaType.APPLICATION_JSON)
  ApplicationReportData getData(@NotEmpty @PathParam("applicationPublicId") String applicationPublicId,
                                @NotEmpty @PathParam("scanId") String scanId);

}
