// Stand-in IQ server's data file (format in stubs/iq-server/README.md) and the answers computed from it.
package com.telralix.iq.iqserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.gson.Gson;
import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.LicenseData;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo.ComponentVersion;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo.Remediation;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo.RemediationVersion;
import com.telralix.clm.dto.model.policy.ComponentFact;
import com.telralix.clm.dto.model.policy.ConditionFact;
import com.telralix.clm.dto.model.policy.ConstraintFact;
import com.telralix.clm.dto.model.policy.PolicyAlert;
import com.telralix.clm.dto.model.policy.PolicyAlertTrigger;

class Data
{
  String version = "1.180.0";

  String contactEmail;

  int enhancedPolls = 1;

  boolean maintenance;

  Map<String, String> users = new LinkedHashMap<>();

  List<App> applications = new ArrayList<>();

  Map<String, Licence> licenses = new LinkedHashMap<>();

  List<Vulnerability> vulnerabilities = new ArrayList<>();

  List<Policy> policies = new ArrayList<>();

  /** Every known version of every component; the versions of one component are listed oldest first. */
  List<Entry> components = new ArrayList<>();

  static class App
  {
    String id;

    String publicId;

    String name;

    ProprietaryConfig proprietary = new ProprietaryConfig();

    List<Report> reports = new ArrayList<>();
  }

  static class Report
  {
    String stage;

    String scanId;

    List<ReportComponent> components = new ArrayList<>();
  }

  static class ReportComponent
  {
    ComponentIdentifier componentIdentifier;

    List<String> pathnames = new ArrayList<>();

    boolean proprietary;
  }

  static class Licence
  {
    String group;

    int level;

    String category;
  }

  static class Vulnerability
  {
    String source;

    String reference;

    float severity;

    String status;

    String summary;
  }

  /** Fires for a vulnerability with cvssAtLeast <= severity < cvssBelow (if given), or for a licence of licenseLevelAtLeast. */
  static class Policy
  {
    String name;

    int threatLevel;

    Float cvssAtLeast;

    Float cvssBelow;

    Integer licenseLevelAtLeast;
  }

  static class Entry
  {
    ComponentIdentifier componentIdentifier;

    List<String> hashes = new ArrayList<>();

    List<String> fileNames = new ArrayList<>();

    List<String> vulnerabilities = new ArrayList<>();

    NamedComponentDetails details = new NamedComponentDetails();

    Integer popularity;

    boolean golden;
  }

  App app(String publicId) {
    return applications.stream().filter(a -> a.publicId.equals(publicId)).findFirst().orElse(null);
  }

  Entry byHash(String hash) {
    return components.stream().filter(e -> e.hashes.contains(hash)).findFirst().orElse(null);
  }

  Entry byFileName(String fileName) {
    return components.stream().filter(e -> e.fileNames.contains(fileName)).findFirst().orElse(null);
  }

  /**
   * Entries whose format is the same and whose coordinates agree with every non-blank coordinate asked for.
   */
  List<Entry> matching(ComponentIdentifier wanted) {
    List<Entry> result = new ArrayList<>();
    for (Entry entry : components) {
      if (matches(entry.componentIdentifier, wanted, Set.of())) {
        result.add(entry);
      }
    }
    return result;
  }

  private static boolean matches(ComponentIdentifier known, ComponentIdentifier wanted, Set<String> ignoredKeys) {
    if (wanted == null || !Objects.equals(known.getFormat(), wanted.getFormat())) {
      return false;
    }
    for (Map.Entry<String, String> c : wanted.getCoordinates().entrySet()) {
      if (!ignoredKeys.contains(c.getKey()) && c.getValue() != null && !c.getValue().isBlank()
          && !c.getValue().equals(known.get(c.getKey()))) {
        return false;
      }
    }
    return true;
  }

  List<Vulnerability> vulnerabilitiesOf(Entry entry) {
    List<Vulnerability> result = new ArrayList<>();
    for (Vulnerability v : vulnerabilities) {
      if (entry.vulnerabilities.contains(v.reference)) {
        result.add(v);
      }
    }
    return result;
  }

  /** Overridden licences if any, else declared and observed ones. */
  static List<String> effectiveLicences(LicenseData data) {
    if (!data.getOverriddenLicenses().isEmpty()) {
      return data.getOverriddenLicenses();
    }
    Set<String> names = new LinkedHashSet<>(data.getDeclaredLicenses());
    names.addAll(data.getObservedLicenses());
    return new ArrayList<>(names);
  }

  List<PolicyAlert> alerts(Entry entry) {
    List<Vulnerability> vulns = vulnerabilitiesOf(entry);
    List<String> licences = effectiveLicences(entry.details.getLicenseData());
    List<PolicyAlert> alerts = new ArrayList<>();
    for (Policy policy : policies) {
      List<ConditionFact> reasons = new ArrayList<>();
      String constraint;
      if (policy.cvssAtLeast != null) {
        constraint = "Security vulnerability with severity >= " + policy.cvssAtLeast
            + (policy.cvssBelow == null ? "" : " and < " + policy.cvssBelow);
        for (Vulnerability v : vulns) {
          if (v.severity >= policy.cvssAtLeast && (policy.cvssBelow == null || v.severity < policy.cvssBelow)) {
            reasons.add(new ConditionFact("Found security vulnerability " + v.reference + " with severity " + v.severity));
          }
        }
      }
      else {
        constraint = "License threat level >= " + policy.licenseLevelAtLeast;
        for (String name : licences) {
          Licence licence = licenses.get(name);
          if (licence != null && policy.licenseLevelAtLeast != null && licence.level >= policy.licenseLevelAtLeast) {
            reasons.add(new ConditionFact("Found license " + name + " in threat group " + licence.group));
          }
        }
      }
      if (!reasons.isEmpty()) {
        ComponentFact fact = new ComponentFact(List.of(new ConstraintFact(constraint, reasons)));
        alerts.add(new PolicyAlert(new PolicyAlertTrigger(policy.name, policy.threatLevel, List.of(fact))));
      }
    }
    return alerts;
  }

  int threatLevel(Entry entry) {
    return alerts(entry).stream().mapToInt(a -> a.getTrigger().getThreatLevel()).max().orElse(0);
  }

  NamedComponentDetails details(Entry entry, ComponentIdentifier identifier, String matchState) {
    Gson gson = new Gson();
    NamedComponentDetails details = gson.fromJson(gson.toJson(entry.details), NamedComponentDetails.class);
    details.setComponentIdentifier(identifier);
    details.setMatchState(matchState);
    details.setPolicyAlerts(alerts(entry));
    List<SecurityVulnerability> vulns = new ArrayList<>();
    for (Vulnerability v : vulnerabilitiesOf(entry)) {
      vulns.add(new SecurityVulnerability(v.reference, v.severity, v.status, v.summary));
    }
    details.setSecurityVulnerabilities(vulns);
    LicenseData licenseData = details.getLicenseData();
    licenseData.setEffectiveLicenses(effectiveLicences(licenseData));
    List<LicenseData.LicenseThreat> threats = new ArrayList<>();
    Integer level = null;
    for (String name : licenseData.getEffectiveLicenses()) {
      Licence licence = licenses.get(name);
      if (licence != null) {
        threats.add(new LicenseData.LicenseThreat(licence.group, licence.level, licence.category));
        level = level == null ? licence.level : Math.max(level, licence.level);
      }
    }
    licenseData.setEffectiveLicenseThreats(threats);
    details.setLicenseThreatLevel(level);
    return details;
  }

  /**
   * All versions of the identified component (same coordinates but the version; for pypi the name only), with threat levels, breaking-change
   * scores from the version in use, the first newer version without policy alerts as recommendation and the newer
   * versions with fewer vulnerabilities as fixes.
   */
  ComponentVersionInfo versions(ComponentIdentifier identifier) {
    Set<String> ignored = "pypi".equals(identifier.getFormat())
        ? Set.of("version", "extension", "qualifier") : Set.of("version");
    Map<String, Entry> byVersion = new LinkedHashMap<>();
    for (Entry entry : components) {
      if (matches(entry.componentIdentifier, identifier, ignored) && matches(identifier, entry.componentIdentifier, ignored)) {
        byVersion.putIfAbsent(entry.componentIdentifier.get("version"), entry);
      }
    }
    List<Entry> versions = new ArrayList<>(byVersion.values());
    String current = identifier.get("version");
    List<ComponentVersion> all = new ArrayList<>();
    int currentIndex = -1;
    for (Entry entry : versions) {
      String version = entry.componentIdentifier.get("version");
      if (version.equals(current)) {
        currentIndex = all.size();
      }
      all.add(new ComponentVersion(version, threatLevel(entry), breakingChanges(current, version), entry.popularity));
    }
    int currentVulnerabilities = currentIndex < 0 ? Integer.MAX_VALUE : versions.get(currentIndex).vulnerabilities.size();
    RemediationVersion recommended = null;
    List<RemediationVersion> fixes = new ArrayList<>();
    for (int i = currentIndex + 1; i < versions.size(); i++) {
      Entry entry = versions.get(i);
      String version = entry.componentIdentifier.get("version");
      if (recommended == null && alerts(entry).isEmpty()) {
        recommended = new RemediationVersion(version, "next-no-violations", entry.golden);
      }
      if (entry.vulnerabilities.size() < currentVulnerabilities) {
        fixes.add(new RemediationVersion(version, "fewer-vulnerabilities", entry.golden));
      }
    }
    return new ComponentVersionInfo(all, new Remediation(recommended, fixes));
  }

  /** 6 for another major version, 2 for another minor version, 0 otherwise; -1 if a version is not numeric. */
  static Integer breakingChanges(String from, String to) {
    if (from == null) {
      return -1;
    }
    String[] fromParts = from.split("[.-]");
    String[] toParts = to.split("[.-]");
    if (!fromParts[0].matches("\\d+") || !toParts[0].matches("\\d+")) {
      return -1;
    }
    if (!fromParts[0].equals(toParts[0])) {
      return 6;
    }
    return fromParts.length > 1 && toParts.length > 1 && !fromParts[1].equals(toParts[1]) ? 2 : 0;
  }
}
