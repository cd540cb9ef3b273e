/*
 * Wraps a webhook payload as an event object. The constructor rejects null with
 * NullPointerException, so getPayload and toString never see a null payload. toString shows only
 * the evaluation inside the payload.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.google.common.base.MoreObjects;
import com.telralix.iq.victoria.iqclient.webhook.ApplicationEvaluationPayload;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Event posted for an ingested application-evaluation webhook.
 */
public class ApplicationEvaluationEvent
{
  private final ApplicationEvaluationPayload payload;

  public ApplicationEvaluationEvent(final ApplicationEvaluationPayload payload) {
    this.payload = checkNotNull(payload);
  }

  public ApplicationEvaluationPayload getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("applicationEvaluation", payload.getApplicationEvaluation())
        .toString();
  }
}
