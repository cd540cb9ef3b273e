/*
 * Holds the Jersey client settings used to fetch POMs, which Jackson binds from JSON. The remote
 * repository base URL defaults to Maven Central's repo1, and basic authentication credentials are
 * optional.
 */
package com.telralix.iq.victoria.internal.evaluation.pom;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nullable;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.sonatype.goodies.dropwizard.client.BasicAuthenticationConfiguration;
import org.sonatype.goodies.dropwizard.client.ExtJerseyClientConfiguration;

/**
 * {@link MavenPomResolver} configuration.
 */
public class MavenPomResolverConfiguration
    extends ExtJerseyClientConfiguration
{
  @NotNull
  @JsonProperty
  private URI baseUrl = URI.create("https://repo1.maven.org/maven2");

  @Nullable
  @Valid
  @JsonProperty
  private BasicAuthenticationConfiguration authentication;

  @NotNull
  public URI getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(@NotNull final URI baseUrl) {
    // Null is rejected when set, so the NotNull contract of getBaseUrl holds.
    this.baseUrl = Preconditions.checkNotNull(baseUrl);
  }

  @Nullable
  public BasicAuthenticationConfiguration getAuthentication() {
    return authentication;
  }

  public void setAuthentication(@Nullable final BasicAuthenticationConfiguration authentication) {
    // Null means no authentication: the resolver registers its credentials filter only when this
    // value is non-null.
    this.authentication = authentication;
  }
}
