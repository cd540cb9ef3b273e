/*
 * Pairs an optional CVSS severity with a ThreatLevel, so a security issue can show a score label
 * and a threat icon. getName renders the severity, or Unscored when none is set, and getIcon
 * delegates to the threat level.
 */
package com.telralix.iq.idea.ui.details;

import com.telralix.iq.idea.components.ThreatLevel;

import javax.swing.Icon;

/**
 * An object to hold CVSS score details for use in the vulnerability
 * details panel.
 */
public class CvssScore
    implements NameWithIcon
{

  private final Float severity;

  private final ThreatLevel threatLevel;

  public CvssScore() {
    this.severity = null;
    this.threatLevel = null;
  }

  public CvssScore(Float severity, int threatLevel) {
    this.severity = severity;
    // The int is boxed for fromThreatLevelValue, so it is never null and cannot yield UNKNOWN. For
    // example, 9 gives CRITICAL, 5 SEVERE, 2 MODERATE, 1 LOW, and 0 or any negative gives NONE.
    this.threatLevel = fromThreatLevelValue(threatLevel);
  }

  @Override
  public String getName() {
    return severity == null ? "Unscored" : severity.toString();
  }

  public ThreatLevel getThreatLevel() {
    return threatLevel;
  }

  @Override
  public Icon getIcon() {
    return threatLevel.getIcon();
  }

}
