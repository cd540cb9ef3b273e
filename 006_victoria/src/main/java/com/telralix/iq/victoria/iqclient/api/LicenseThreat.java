/*
 * Holds one license threat group's name, numeric level and category as bound from JSON, with a
 * toString that lists all three for logging.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

/**
 * IQ Server model class.
 */
public class LicenseThreat
{
  @JsonProperty
  private String licenseThreatGroupName;

  /**
   * A primitive int, so a JSON object without this property leaves the level at 0 rather than
   * null; a missing level reads the same as a real 0.
   */
  @JsonProperty
  private int licenseThreatGroupLevel;

  @JsonProperty
  private String licenseThreatGroupCategory;

  public String getLicenseThreatGroupName() {
    return licenseThreatGroupName;
  }

  public void setLicenseThreatGroupName(final String licenseThreatGroupName) {
    this.licenseThreatGroupName = licenseThreatGroupName;
  }

  public int getLicenseThreatGroupLevel() {
    return licenseThreatGroupLevel;
  }

  public void setLicenseThreatGroupLevel(final int licenseThreatGroupLevel) {
    this.licenseThreatGroupLevel = licenseThreatGroupLevel;
  }

  public String getLicenseThreatGroupCategory() {
    return licenseThreatGroupCategory;
  }

  public void setLicenseThreatGroupCategory(final String licenseThreatGroupCategory) {
    this.licenseThreatGroupCategory = licenseThreatGroupCategory;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("licenseThreatGroupName", licenseThreatGroupName)
        .add("licenseThreatGroupLevel", licenseThreatGroupLevel)
        .add("licenseThreatGroupCategory", licenseThreatGroupCategory)
        .toString();
  }
}
