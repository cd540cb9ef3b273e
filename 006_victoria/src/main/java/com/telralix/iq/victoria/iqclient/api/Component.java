/*
 * Holds one component as bound from JSON: hash, optional identifier, proprietary flag, match
 * state, path names and optional license and security data. Getters soften missing values: the
 * proprietary flag reads false when absent, and the path list is created empty on first read.
 */
package com.telralix.iq.victoria.iqclient.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * IQ server model class.
 */
public class Component
{
  @JsonProperty
  private String hash;

  @Nullable
  @JsonProperty
  private ComponentIdentifier componentIdentifier;

  /**
   * A Boolean rather than boolean, so an absent JSON value stays null, which isProprietary reports
   * as false.
   */
  @JsonProperty
  private Boolean proprietary;

  @JsonProperty
  private String matchState;

  @JsonProperty
  private List<String> pathnames;

  @Nullable
  @JsonProperty
  private LicenseData licenseData;

  @Nullable
  @JsonProperty
  private SecurityData securityData;

  public String getHash() {
    return hash;
  }

  public void setHash(final String hash) {
    this.hash = hash;
  }

  @Nullable
  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(@Nullable final ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  public boolean isProprietary() {
    if (proprietary != null) {
      return proprietary;
    }
    else {
      return false;
    }
  }

  public void setProprietary(final Boolean proprietary) {
    this.proprietary = proprietary;
  }

  public String getMatchState() {
    return matchState;
  }

  public void setMatchState(final String matchState) {
    this.matchState = matchState;
  }

  public List<String> getPathnames()
  {
    // The created list is stored, so items a caller adds to the returned list are kept on this
    // object.
    if (pathnames == null) {
      pathnames = new ArrayList<>();
    }
    return pathnames;
  }

  public void setPathnames(final List<String> pathnames) {
    this.pathnames = pathnames;
  }

  @Nullable
  public LicenseData getLicenseData() {
    return licenseData;
  }

  public void setLicenseData(@Nullable final LicenseData licenseData) {
    this.licenseData = licenseData;
  }

  @Nullable
  public SecurityData getSecurityData() {
    return securityData;
  }

  @Nullable
  public void setSecurityData(@Nullable final SecurityData securityData) {
    this.securityData = securityData;
  }

  @Override
  public String toString() {
    // Lists only the scalar fields and the identifier; path names, license data and security data
    // are left out of the string.
    return MoreObjects.toStringHelper(this)
        .add("hash", hash)
        .add("componentIdentifier", componentIdentifier)
        .add("proprietary", proprietary)
        .add("matchState", matchState)
        .toString();
  }
}
