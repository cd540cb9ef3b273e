/*
 * Holds the IQ Server client settings, bound from configuration properties by Jackson on top of
 * the inherited Jersey client settings.
 */
package com.telralix.iq.victoria.internal.iqserver;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;

import javax.annotation.Nullable;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.sonatype.goodies.dropwizard.client.BasicAuthenticationConfiguration;
import org.sonatype.goodies.dropwizard.client.ExtJerseyClientConfiguration;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * IQ Server client configuration.
 */
public class IqServerConfiguration
    extends ExtJerseyClientConfiguration
{
  /**
   * Required; bean validation rejects a configuration without it.
   */
  @NotNull
  @JsonProperty
  private URI baseUrl;

  @Nullable
  @Valid
  @JsonProperty
  private BasicAuthenticationConfiguration authentication;

  /**
   * Defaults to false when the property is absent.
   */
  @JsonProperty
  private boolean recordReportData = false;

  @NotNull
  public URI getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(@NotNull final URI baseUrl) {
    this.baseUrl = checkNotNull(baseUrl);
  }

  @Nullable
  public BasicAuthenticationConfiguration getAuthentication() {
    return authentication;
  }

  public void setAuthentication(@Nullable final BasicAuthenticationConfiguration authentication) {
    this.authentication = authentication;
  }

  public boolean isRecordReportData() {
    return recordReportData;
  }

  public void setRecordReportData(final boolean recordReportData) {
    this.recordReportData = recordReportData;
  }
}
