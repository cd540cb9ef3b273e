/*
 * A license id and name, bound from JSON by field.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * IQ server model class.
 */
public class License
{
  @JsonProperty
  private String licenseId;

  @JsonProperty
  private String licenseName;
}
