/*
 * Holds one webhook delivery: its ID, its delivery value, the optional signature headers and the
 * raw payload text, either read from JAX-RS headers or passed in directly. The webhook type is
 * derived from the ID on each getType() call. isSigned() tells IngestServiceImpl whether to run
 * HMAC validation.
 */
package com.telralix.iq.victoria.internal.ingest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;
import javax.ws.rs.core.HttpHeaders;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Webhook envelope.
 */
public class WebhookEnvelope
{
  /**
   * Header names read by the JAX-RS constructor; ID and delivery are required, while the signature
   * pair is optional.
   */
  public static final String NEXUS_WEBHOOK_ID = "X-Nexus-Webhook-ID";
  public static final String NEXUS_WEBHOOK_DELIVERY = "X-Nexus-Webhook-Delivery";
  public static final String NEXUS_WEBHOOK_SIGNATURE = "X-Nexus-Webhook-Signature";
  public static final String NEXUS_WEBHOOK_SIGNATURE_ALGORITHM = "X-Nexus-Webhook-Signature-Algorithm";

  private final String id;

  private final String delivery;

  @Nullable
  private final String signatureAlgorithm;

  @Nullable
  private final String signature;

  private final String payload;

  @VisibleForTesting
  public WebhookEnvelope(
      final String id,
      final String delivery,
      final @Nullable String signatureAlgorithm,
      final @Nullable String signature,
      final String payload)
  {
    this.id = checkNotNull(id);
    this.delivery = checkNotNull(delivery);
    this.signatureAlgorithm = signatureAlgorithm;
    this.signature = signature;
    this.payload = checkNotNull(payload);
  }

  /**
   * An absent header yields null, so a missing ID or delivery header throws NullPointerException
   * here; IngestResource checks those two headers first.
   */
  public WebhookEnvelope(final String payload, final HttpHeaders headers) {
    this(
        headers.getHeaderString(NEXUS_WEBHOOK_ID),
        headers.getHeaderString(NEXUS_WEBHOOK_DELIVERY),
        headers.getHeaderString(NEXUS_WEBHOOK_SIGNATURE_ALGORITHM),
        headers.getHeaderString(NEXUS_WEBHOOK_SIGNATURE),
        payload
    );
  }

  public String getId() {
    return id;
  }

  public WebhookType getType() {
    return WebhookType.forId(id);
  }

  public String getDelivery() {
    return delivery;
  }

  @Nullable
  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  @Nullable
  public String getSignature() {
    return signature;
  }

  /**
   * Both values are needed because HmacValidator uses the algorithm name and the signature
   * together.
   */
  public boolean isSigned() {
    if (signature != null && signatureAlgorithm != null) {
      return true;
    }
    return false;
  }

  public String getPayload() {
    return payload;
  }

  /**
   * The payload is left out, so logging an envelope does not print the whole body.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("delivery", delivery)
        .add("signatureAlgorithm", signatureAlgorithm)
        .add("signature", signature)
        .toString();
  }
}
