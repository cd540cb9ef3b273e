/*
 * Names one policy and holds the ThreatLevel derived from its numeric threat level, for display
 * with an icon.
 */
package com.telralix.iq.idea.ui.details;

import com.telralix.iq.idea.components.ThreatLevel;

import javax.swing.Icon;

/**
 * An object to hold policy details for use in the policy violations
 * panel.
 */
public class Policy
    implements NameWithIcon
{

  private final String name;

  private final ThreatLevel threatLevel;

  /**
   * Leaves both name and threat level null.
   */
  public Policy() {
    this.name = null;
    this.threatLevel = null;
  }

  public Policy(String name, int threatLevel) {
    this.name = name;
    // Values 4 to 7 map to SEVERE. Since the argument is a primitive int, UNKNOWN cannot result.
    this.threatLevel = fromThreatLevelValue(threatLevel);
  }

  @Override
  public String getName() {
    return name;
  }

  public ThreatLevel getThreatLevel() {
    return threatLevel;
  }

  @Override
  public Icon getIcon() {
    return threatLevel.getIcon();
  }

}
