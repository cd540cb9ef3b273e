/*
 * Carries the report summary together with an optional free-form assumptions map, as one JSON
 * object with the two fields "summary" and "assumptions".
 */
package com.telralix.iq.victoria.internal.roi;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.iq.victoria.internal.report.ReportsSummary;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * ROI data.
 */
public class RoiData
{
  @JsonProperty
  private ReportsSummary summary;

  /**
   * Null when no assumptions are supplied; otherwise holds whatever JSON values were posted.
   */
  @Nullable
  @JsonProperty
  private Map<String,Object> assumptions;

  public ReportsSummary getSummary() {
    return summary;
  }

  public void setSummary(final ReportsSummary summary) {
    this.summary = summary;
  }

  @Nullable
  public Map<String, Object> getAssumptions() {
    return assumptions;
  }

  public void setAssumptions(@Nullable final Map<String, Object> assumptions) {
    this.assumptions = assumptions;
  }
}
