package com.telralix.iq.victoria.internal.ingest;

/**
 * Ingest webhook service.
 */
public interface IngestService
{
  /**
   * Ingest webhook.
   */
  void ingest(WebhookEnvelope envelope) throws Exception;

  /**
   * Exception thrown when an unsupported webhook is detected.
   */
  class UnsupportedWebhookException
      extends RuntimeException
  {
    /**
     * The message carries the webhook ID header value, which names the unrecognized type.
     */
    public UnsupportedWebhookException(final WebhookEnvelope envelope) {
      super("Unsupported webhook: " + envelope.getId());
    }
  }
}
