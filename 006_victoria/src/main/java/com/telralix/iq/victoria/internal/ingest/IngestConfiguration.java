package com.telralix.iq.victoria.internal.ingest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * {@link IngestService} configuration.
 */
public class IngestConfiguration
{
  /**
   * Webhook signing secret; null accepts only unsigned webhooks.
   */
  @Nullable
  @JsonProperty
  private String secret;

  @Nullable
  public String getSecret() {
    return secret;
  }
}
