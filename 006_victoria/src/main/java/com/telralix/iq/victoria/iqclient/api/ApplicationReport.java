/*
 * One report entry of an application, read from JSON: its stage and the URLs of its HTML view and
 * of its data. All three appear in toString.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * IQ server model class.
 */
public class ApplicationReport
{
  @JsonProperty
  private String stage;

  @JsonProperty
  private String reportHtmlUrl;

  /**
   * Relative, e.g. "api/v2/applications/{publicId}/reports/{scanId}/raw".
   */
  @JsonProperty
  private String reportDataUrl;

  public String getStage() {
    return stage;
  }

  public String getReportHtmlUrl() {
    return reportHtmlUrl;
  }

  /**
   * Because the value is relative, callers must resolve it against a base URL before requesting
   * it.
   */
  public String getReportDataUrl() {
    return reportDataUrl;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("stage", stage)
        .add("reportHtmlUrl", reportHtmlUrl)
        .add("reportDataUrl", reportDataUrl)
        .toString();
  }
}
