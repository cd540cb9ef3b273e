/*
 * Validates an incoming webhook envelope against the configured secret, decodes its JSON payload
 * by webhook type and posts the result as an event. Whether a secret is configured decides the
 * mode: with one, every webhook must carry a valid signature; without one, any signed webhook is
 * refused. Only application-evaluation webhooks are dispatched. UNKNOWN raises
 * UnsupportedWebhookException, and it does so only after the signature check has passed.
 */
package com.telralix.iq.victoria.internal.ingest;

import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.telralix.iq.victoria.internal.evaluation.ApplicationEvaluationEvent;
import com.telralix.iq.victoria.iqclient.webhook.ApplicationEvaluationPayload;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.dropwizard.events.EventService;
import org.sonatype.goodies.dropwizard.metrics.MetricNameFormat;
import org.sonatype.goodies.dropwizard.service.ServiceSupport;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Default {@link IngestService} implementation.
 */
@Named
@Singleton
@MetricNameFormat("service.ingest.#name")
public class IngestServiceImpl
    extends ServiceSupport
    implements IngestService
{
  private final EventService eventService;

  private final ObjectMapper objectMapper;

  @Nullable
  private final String secret;

  @Inject
  public IngestServiceImpl(final IngestConfiguration configuration, final EventService eventService) {
    checkNotNull(configuration);
    this.eventService = checkNotNull(eventService);

    this.secret = configuration.getSecret();
    if (secret != null) {
      log.info("Signature validation enabled");
    }

    // Unknown JSON properties are ignored, so extra fields in a payload do not fail decoding. The
    // Joda module lets payload classes hold Joda date types.
    this.objectMapper = new ObjectMapper()
        .registerModule(new JodaModule())
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  @Override
  @Timed
  public void ingest(final WebhookEnvelope envelope) throws Exception {
    checkNotNull(envelope);
    log.debug("Ingest: {} -> {}", envelope, envelope.getPayload());

    // The signature is checked before decoding or dispatch, so a payload that fails the check
    // never reaches the event service. A webhook counts as signed only when both signature headers
    // are present. With just one of them it is treated as unsigned, and it then fails whenever a
    // secret is set.
    if (envelope.isSigned()) {
      checkState(secret != null, "Received webhook with signature; but secret is not configured");
      new HmacValidator()
          .secret(secret)
          .algorithm(envelope.getSignatureAlgorithm())
          .signature(envelope.getSignature())
          .payload(envelope.getPayload())
          .validate();
    }
    else {
      checkState(secret == null, "Received webhook w/out signature; signature expected");
    }

    switch (envelope.getType()) {
      case APPLICATION_EVALUATION:
        dispatchApplicationEvaluation(envelope);
        break;

      default:
        throw new UnsupportedWebhookException(envelope);
    }
  }

  private <T> T decode(final WebhookEnvelope envelope, final Class<T> type) throws IOException {
    String payload = envelope.getPayload();
    log.trace("Decoding {} payload:\n{}", type.getName(), payload);
    return objectMapper.readValue(payload, type);
  }

  private void dispatchApplicationEvaluation(final WebhookEnvelope envelope) throws Exception {
    ApplicationEvaluationPayload payload = decode(envelope, ApplicationEvaluationPayload.class);
    eventService.post(new ApplicationEvaluationEvent(payload));
  }
}
