/*
 * Holds four version and build strings. Jackson serializes them by field name through
 * @JsonProperty on the private final fields, since the class has no getters.
 */
package com.telralix.iq.victoria.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Service version information.
 */
public class Version
{
  @JsonProperty
  private final String version;

  @JsonProperty
  private final String buildTimestamp;

  @JsonProperty
  private final String buildTag;

  @JsonProperty
  private final String buildNotes;

  public Version(final String version, final String buildTimestamp, final String buildTag, final String buildNotes) {
    this.version = version;
    this.buildTimestamp = buildTimestamp;
    this.buildTag = buildTag;
    this.buildNotes = buildNotes;
  }
}
