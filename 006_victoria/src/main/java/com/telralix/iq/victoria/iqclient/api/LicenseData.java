/*
 * Groups a component's declared, observed and overridden licenses, a status string and the
 * effective license threats, as bound from JSON. Each list getter replaces a null list with a new
 * empty one and stores it, so callers never get null from a getter and items they add stay on this
 * object; setting a list to null makes the next read create a fresh empty one.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * IQ Server model class.
 */
public class LicenseData
{
  @JsonProperty
  private List<License> declaredLicenses;

  @JsonProperty
  private List<License> observedLicenses;

  @JsonProperty
  private List<License> overriddenLicenses;

  @JsonProperty
  private String status;

  @JsonProperty
  private List<LicenseThreat> effectiveLicenseThreats;

  public List<License> getDeclaredLicenses()
  {
    // Example: after setDeclaredLicenses(null), getDeclaredLicenses() returns a new empty list,
    // and a second call returns that same list.
    if (this.declaredLicenses == null) {
      this.declaredLicenses = new ArrayList<>();
    }
    return this.declaredLicenses;
  }

  public void setDeclaredLicenses(final List<License> declaredLicenses) {
    this.declaredLicenses = declaredLicenses;
  }

  public List<License> getObservedLicenses() {
    if (this.observedLicenses == null) {
      this.observedLicenses = new ArrayList<>();
    }
    return this.observedLicenses;
  }

  public void setObservedLicenses(final List<License> observedLicenses) {
    this.observedLicenses = observedLicenses;
  }

  public List<License> getOverriddenLicenses() {
    if (this.overriddenLicenses == null) {
      this.overriddenLicenses = new ArrayList<>();
    }
    return this.overriddenLicenses;
  }

  public void setOverriddenLicenses(final List<License> overriddenLicenses) {
    this.overriddenLicenses = overriddenLicenses;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(final String status) {
    this.status = status;
  }

  public List<LicenseThreat> getEffectiveLicenseThreats() {
    if (this.effectiveLicenseThreats == null) {
      this.effectiveLicenseThreats = new ArrayList<>();
    }
    return this.effectiveLicenseThreats;
  }

  public void setEffectiveLicenseThreats(final List<LicenseThreat> effectiveLicenseThreats) {
    this.effectiveLicenseThreats = effectiveLicenseThreats;
  }
}
