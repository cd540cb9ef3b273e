/*
 * JSON wrapper for the array under the key "applications". When that key is absent, Jackson leaves
 * the field, and so the getter, null.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * IQ server model class.
 */
public class ApplicationList
{
  @JsonProperty
  private List<Application> applications;

  public List<Application> getApplications() {
    return applications;
  }
}
