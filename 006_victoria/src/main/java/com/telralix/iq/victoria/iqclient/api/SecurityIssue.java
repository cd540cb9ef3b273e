package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * IQ server model class.
 */
public class SecurityIssue
{
  /**
   * Kind of reference, e.g. "cve".
   */
  @JsonProperty
  private String source;

  /**
   * E.g. "CVE-2018-1000002".
   */
  @JsonProperty
  private String reference;

  public String getSource() {
    return source;
  }

  public String getReference() {
    return reference;
  }
}
