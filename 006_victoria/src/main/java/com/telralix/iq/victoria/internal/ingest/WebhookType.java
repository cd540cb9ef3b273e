/*
 * Maps webhook ID header values to the webhook types this service recognises, with UNKNOWN as the
 * fallback.
 */
package com.telralix.iq.victoria.internal.ingest;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Webhook type.
 */
enum WebhookType
{
  /**
   * Fallback type for unidentified webhooks.
   */
  UNKNOWN("UNKNOWN"),

  /**
   * "iq:applicationEvaluation"
   */
  APPLICATION_EVALUATION("iq:applicationEvaluation");

  final String id;

  WebhookType(final String id) {
    this.id = id;
  }

  /**
   * Matching is exact and case-sensitive, so "IQ:applicationEvaluation", for example, maps to
   * UNKNOWN.
   */
  public static WebhookType forId(final String id) {
    checkNotNull(id);
    for (WebhookType type : values()) {
      if (type.id.equals(id)) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
