/*
 * Serves ROI data as JSON: a GET builds a fresh RoiData from the report service's current summary
 * plus the last assumptions map posted to the "assumptions" sub-path. The assumptions live only in
 * a field of this singleton, so each POST replaces the previous map wholesale and every later GET
 * returns it.
 */
package com.telralix.iq.victoria.internal.roi;

import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.internal.report.ReportService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.sonatype.goodies.dropwizard.jaxrs.ResourceSupport;

/**
 * ROI  resource.
 */
@Named
@Singleton
@Path("/api/internal/roi")
@Api(value="ROI", hidden = true)
public class RoiResource
    extends ResourceSupport
{
  private final ReportService reportService;

  /**
   * Volatile so that get(), which is not synchronized, reads the map most recently stored by
   * assumptions(); null until the first POST.
   */
  @Nullable
  private volatile Map<String, Object> assumptions;

  @Inject
  public RoiResource(final ReportService reportService) {
    this.reportService = Preconditions.checkNotNull(reportService);
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @ApiOperation("ROI data")
  public RoiData get() {
    RoiData result = new RoiData();
    result.setSummary(reportService.getSummary());
    result.setAssumptions(assumptions);
    return result;
  }

  @POST
  @Path("assumptions")
  @Consumes(MediaType.APPLICATION_JSON)
  @ApiOperation("Save assumptions")
  public synchronized void assumptions(final Map<String, Object> assumptions) {
    log.debug("Assumptions: {}", assumptions);
    this.assumptions = assumptions;
  }
}
