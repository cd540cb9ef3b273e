/*
 * Receives webhook POSTs as raw JSON text together with their HTTP headers. It rejects a blank
 * body or a blank ID or delivery header, and hands everything else to IngestService wrapped in a
 * WebhookEnvelope. The method returns nothing, so a successful ingest answers 204, while the
 * request checks answer 400 as the declared API responses state.
 */
package com.telralix.iq.victoria.internal.ingest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;

import org.sonatype.goodies.dropwizard.jaxrs.ResourceSupport;
import org.sonatype.goodies.dropwizard.jaxrs.WebPreconditions;

import static com.google.common.base.Preconditions.checkNotNull;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static org.sonatype.goodies.dropwizard.util.MoreStrings.blankToNull;

/**
 * {@code /api/v1/ingest/} webhook JAX-RS resource.
 */
@Named
@Singleton
@Path("/api/v1/ingest")
@Api("Ingest webhook")
public class IngestResource
    extends ResourceSupport
{
  private final IngestService ingestService;

  @Inject
  public IngestResource(final IngestService ingestService) {
    this.ingestService = checkNotNull(ingestService);
  }

  @POST
  @Consumes(APPLICATION_JSON)
  @ApiOperation("Ingest webhook")
  @ApiResponses({
      @ApiResponse(code = 204, message = "Ingested webhook"),
      @ApiResponse(code = 400, message = "Invalid webhook payload")
  })
  public void ingest(final @ApiParam("Webhook payload") String payload, final @Context HttpHeaders headers) throws Exception {
    WebPreconditions.checkRequest(blankToNull(payload) != null, "Payload required");

    // These checks must run before the envelope is built. Its constructor throws
    // NullPointerException on a missing ID or delivery header rather than a request error. The
    // signature headers stay optional here.
    ensureHeaderPresent(headers, WebhookEnvelope.NEXUS_WEBHOOK_ID);
    ensureHeaderPresent(headers, WebhookEnvelope.NEXUS_WEBHOOK_DELIVERY);

    ingestService.ingest(new WebhookEnvelope(payload, headers));
  }

  /**
   * Blank values count as missing, so a header sent empty is rejected as well.
   */
  private static void ensureHeaderPresent(final HttpHeaders headers, final String name) {
    WebPreconditions.checkRequest(blankToNull(headers.getHeaderString(name)) != null, "Missing header: %s", name);
  }
}
