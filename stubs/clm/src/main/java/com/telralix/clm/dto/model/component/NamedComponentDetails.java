// Stand-in for the IQ server's details of one component in an application (the IDE's details view).
package com.telralix.clm.dto.model.component;

import java.util.ArrayList;
import java.util.List;

import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.policy.PolicyAlert;

public class NamedComponentDetails
{
  private ComponentIdentifier componentIdentifier;

  private String matchState;

  private String identificationSource;

  private String identificationSourceComment;

  private boolean manual;

  private String website;

  private String category;

  private String catalogDate;

  private IntegrityRating integrityRating;

  private HygieneRating hygieneRating;

  private LicenseData licenseData = new LicenseData();

  private Integer licenseThreatLevel;

  private List<PolicyAlert> policyAlerts = new ArrayList<>();

  private List<SecurityVulnerability> securityVulnerabilities = new ArrayList<>();

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public void setComponentIdentifier(ComponentIdentifier componentIdentifier) {
    this.componentIdentifier = componentIdentifier;
  }

  public String getMatchState() {
    return matchState;
  }

  public void setMatchState(String matchState) {
    this.matchState = matchState;
  }

  public String getIdentificationSource() {
    return identificationSource;
  }

  public String getIdentificationSourceComment() {
    return identificationSourceComment;
  }

  public boolean isManual() {
    return manual;
  }

  public String getWebsite() {
    return website;
  }

  public String getCategory() {
    return category;
  }

  public String getCatalogDate() {
    return catalogDate;
  }

  public IntegrityRating getIntegrityRating() {
    return integrityRating;
  }

  public HygieneRating getHygieneRating() {
    return hygieneRating;
  }

  public LicenseData getLicenseData() {
    return licenseData;
  }

  public Integer getLicenseThreatLevel() {
    return licenseThreatLevel;
  }

  public void setLicenseThreatLevel(Integer licenseThreatLevel) {
    this.licenseThreatLevel = licenseThreatLevel;
  }

  public List<PolicyAlert> getPolicyAlerts() {
    return policyAlerts;
  }

  public void setPolicyAlerts(List<PolicyAlert> policyAlerts) {
    this.policyAlerts = policyAlerts;
  }

  public List<SecurityVulnerability> getSecurityVulnerabilities() {
    return securityVulnerabilities;
  }

  public void setSecurityVulnerabilities(List<SecurityVulnerability> securityVulnerabilities) {
    this.securityVulnerabilities = securityVulnerabilities;
  }
}
