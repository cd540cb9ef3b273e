/*
 * Wraps a component's list of security issues; the getter replaces a null list with a stored empty
 * one, so callers never get null and items they add are kept.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * IQ Server model class.
 */
public class SecurityData
{
  @JsonProperty
  private List<SecurityIssue> securityIssues;

  public List<SecurityIssue> getSecurityIssues() {
    if (this.securityIssues == null) {
      this.securityIssues = new ArrayList<>();
    }
    return this.securityIssues;
  }

  public void setSecurityIssues(final List<SecurityIssue> securityIssues) {
    this.securityIssues = securityIssues;
  }
}
