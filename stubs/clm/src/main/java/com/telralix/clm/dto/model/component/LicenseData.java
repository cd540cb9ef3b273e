// Stand-in for the IQ server's licence data of a component: licence names and the effective threat groups.
package com.telralix.clm.dto.model.component;

import java.util.ArrayList;
import java.util.List;

public class LicenseData
{
  private List<String> declaredLicenses = new ArrayList<>();

  private List<String> observedLicenses = new ArrayList<>();

  private List<String> overriddenLicenses = new ArrayList<>();

  private List<String> effectiveLicenses = new ArrayList<>();

  private List<LicenseThreat> effectiveLicenseThreats = new ArrayList<>();

  public List<String> getDeclaredLicenses() {
    return declaredLicenses;
  }

  public List<String> getObservedLicenses() {
    return observedLicenses;
  }

  public List<String> getOverriddenLicenses() {
    return overriddenLicenses;
  }

  public List<String> getEffectiveLicenses() {
    return effectiveLicenses;
  }

  public void setEffectiveLicenses(List<String> effectiveLicenses) {
    this.effectiveLicenses = effectiveLicenses;
  }

  public List<LicenseThreat> getEffectiveLicenseThreats() {
    return effectiveLicenseThreats;
  }

  public void setEffectiveLicenseThreats(List<LicenseThreat> effectiveLicenseThreats) {
    this.effectiveLicenseThreats = effectiveLicenseThreats;
  }

  public static class LicenseThreat
  {
    private String licenseThreatGroupName;

    private int licenseThreatGroupLevel;

    private String licenseThreatGroupCategory;

    public LicenseThreat() {
    }

    public LicenseThreat(String licenseThreatGroupName, int licenseThreatGroupLevel,
                         String licenseThreatGroupCategory)
    {
      this.licenseThreatGroupName = licenseThreatGroupName;
      this.licenseThreatGroupLevel = licenseThreatGroupLevel;
      this.licenseThreatGroupCategory = licenseThreatGroupCategory;
    }

    public String getLicenseThreatGroupName() {
      return licenseThreatGroupName;
    }

    public int getLicenseThreatGroupLevel() {
      return licenseThreatGroupLevel;
    }

    public String getLicenseThreatGroupCategory() {
      return licenseThreatGroupCategory;
    }
  }
}
