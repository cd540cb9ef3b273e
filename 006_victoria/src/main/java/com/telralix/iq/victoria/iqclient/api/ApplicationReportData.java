package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * IQ server model class; the raw report data.
 */
public class ApplicationReportData
{
  @JsonProperty
  private List<Component> components;

  public List<Component> getComponents() {
    return components;
  }
}
