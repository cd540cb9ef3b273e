/*
 * Static helpers turn the IQ server's NamedComponentDetails into the summary's display values.
 * Coordinate getters go through coordinate(), which gives null when the component identifier or
 * the requested key is missing. License getters go through licenses(), which joins the chosen
 * names with ", " and gives an empty string when the license data or the list is absent. The
 * policy-threat and CVSS getters give "NA" when there is nothing to compare. The class keeps no
 * state, so the calls can come in any order.
 */
package com.telralix.iq.idea.components.util;

import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.LicenseData;
import com.telralix.clm.dto.model.component.NamedComponentDetails;

import java.util.List;
import java.util.OptionalInt;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Reads the summary's values from the IQ server's component details.
 */
public final class ComponentDetailsMapper {
  /** Shown where the details hold no value to compare. */
  private static final String NOT_APPLICABLE = "NA";

  /**
   * Private constructor, since the class holds only static methods.
   */
  private ComponentDetailsMapper() {
  }

  public static String getType(final NamedComponentDetails details) {
    ComponentIdentifier cid = details.getComponentIdentifier();
    // The identifier's format is used as the component type; the result is null when the details
    // carry no identifier.
    return cid == null ? null : cid.getFormat();
  }

  public static String getGroup(final NamedComponentDetails details) {
    return coordinate(details, "groupId");
  }

  public static String getArtifact(final NamedComponentDetails details) {
    String artifact = coordinate(details, "artifactId");
    // Fallback chain where the first non-null coordinate wins: artifactId, then packageId, then
    // name. For example, coordinates holding only "name" and "version" return the name.
    artifact = artifact != null ? artifact : coordinate(details, "packageId");
    return artifact != null ? artifact : coordinate(details, "name");
  }

  public static String getVersion(final NamedComponentDetails details) {
    return coordinate(details, "version");
  }

  public static String getExtension(final NamedComponentDetails details) {
    return coordinate(details, "extension");
  }

  public static String getQualifier(final NamedComponentDetails details) {
    String qualifier = coordinate(details, "qualifier");
    // The "qualifier" coordinate is preferred and "classifier" is read only when it is absent.
    return qualifier != null ? qualifier : coordinate(details, "classifier");
  }

  private static String coordinate(final NamedComponentDetails details, final String key) {
    ComponentIdentifier cid = details.getComponentIdentifier();
    // Map.get gives null for an absent key, so callers see null both without an identifier and
    // without the key. The coordinates map itself must not be null.
    return cid == null ? null : cid.getCoordinates().get(key);
  }

  public static boolean isManual(final NamedComponentDetails details) {
    return details.isManual();
  }

  public static boolean isUnknown(final NamedComponentDetails details) {
    // The comparison ignores case, so "UNKNOWN" also counts. A null match state gives false,
    // because equalsIgnoreCase is called on the literal.
    return "unknown".equalsIgnoreCase(details.getMatchState());
  }

  public static String getDeclaredLicenses(final NamedComponentDetails details) {
    return licenses(details, LicenseData::getDeclaredLicenses);
  }

  public static String getObservedLicenses(final NamedComponentDetails details) {
    return licenses(details, LicenseData::getObservedLicenses);
  }

  public static String getEffectiveLicenses(final NamedComponentDetails details) {
    return licenses(details, LicenseData::getEffectiveLicenses);
  }

  public static String getOverriddenLicenses(final NamedComponentDetails details) {
    return licenses(details, LicenseData::getOverriddenLicenses);
  }

  public static String getLicenseThreatGroupNames(final NamedComponentDetails details) {
    // Maps each effective license threat to its group name, then joins those names like the other
    // license lists.
    return licenses(details, data -> data.getEffectiveLicenseThreats().stream()
        .map(LicenseData.LicenseThreat::getLicenseThreatGroupName).collect(Collectors.toList()));
  }

  private static String licenses(final NamedComponentDetails details, final Function<LicenseData, List<String>> names) {
    LicenseData data = details.getLicenseData();
    List<String> list = data == null ? null : names.apply(data);
    // For example, ["MIT", "Apache-2.0"] becomes "MIT, Apache-2.0", and missing data becomes "".
    return list == null ? "" : String.join(", ", list);
  }

  /** The highest threat level of the policy alerts, or "NA" without alerts. */
  public static String getHighestPolicyThreat(final NamedComponentDetails details) {
    // Reads each alert trigger's int threat level and takes the maximum. For example, levels 3, 7
    // and 1 give "7". With no alerts, max() is empty and the result is "NA".
    OptionalInt highest = details.getPolicyAlerts().stream().mapToInt(alert -> alert.getTrigger().getThreatLevel()).max();
    return highest.isPresent() ? String.valueOf(highest.getAsInt()) : NOT_APPLICABLE;
  }

  public static int getPolicyCount(final NamedComponentDetails details) {
    // Counts every policy alert, whatever its threat level.
    return details.getPolicyAlerts().size();
  }

  /** The highest CVSS score of the vulnerabilities, or "NA" without any. */
  public static String getHighestCvssScore(final NamedComponentDetails details) {
    // Null severities are skipped and Float::compare picks the largest. For example, 5.3 and 9.8
    // give "9.8". An empty list, or one with only null severities, gives "NA".
    return details.getSecurityVulnerabilities().stream().map(SecurityVulnerability::getSeverity)
        .filter(severity -> severity != null).max(Float::compare).map(String::valueOf).orElse(NOT_APPLICABLE);
  }

  public static int getSecurityIssuesCount(final NamedComponentDetails details) {
    // Counts all vulnerabilities, including those without a severity.
    return details.getSecurityVulnerabilities().size();
  }

  public static String getCataloged(final NamedComponentDetails details) {
    return details.getCatalogDate();
  }

  public static String getCategory(final NamedComponentDetails details) {
    return details.getCategory();
  }

  public static String getVulnerabilityName(final SecurityVulnerability vulnerability) {
    return vulnerability.getReference();
  }
}
