/*
 * Holds the license findings for one component: three license strings plus a LicenseThreatGroup
 * built from the group name and a numeric threat level. Values are set only through the
 * constructor and read through getters, and toString lists all four fields.
 */
package com.telralix.iq.idea.ui.details;

/**
 * An object to hold license analysis details for use in the vulnerability
 * details panel.
 */
public class LicenseAnalysis
{

  private LicenseThreatGroup threatGroup;

  private String overriddenLicenses;

  private String declaredLicenses;

  private String observedLicenses;

  /**
   * Leaves every field null, including the threat group.
   */
  public LicenseAnalysis() {}

  public LicenseAnalysis(String groupNames,
                         String overriddenLicenses,
                         String declaredLicenses,
                         String observedLicenses,
                         Integer threatLevel)
  {
    // The threat group derives its ThreatLevel from the Integer. Null gives UNKNOWN, 8 or more
    // gives CRITICAL, and 2 or 3 gives MODERATE.
    this.threatGroup = new LicenseThreatGroup(groupNames, threatLevel);
    this.overriddenLicenses = overriddenLicenses;
    this.declaredLicenses = declaredLicenses;
    this.observedLicenses = observedLicenses;
  }

  public LicenseThreatGroup getThreatGroup() {
    return threatGroup;
  }

  public String getDeclaredLicenses() {
    return declaredLicenses;
  }

  public String getObservedLicenses() {
    return observedLicenses;
  }

  public String getOverriddenLicenses() {
    return overriddenLicenses;
  }

  @Override
  public String toString() {
    return "LicenseAnalysis{" +
        "threatGroup=" + threatGroup +
        ", overriddenLicenses='" + overriddenLicenses + '\'' +
        ", declaredLicenses='" + declaredLicenses + '\'' +
        ", observedLicenses='" + observedLicenses + '\'' +
        '}';
  }

}
