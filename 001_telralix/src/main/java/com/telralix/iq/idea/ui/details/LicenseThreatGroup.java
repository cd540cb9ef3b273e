package com.telralix.iq.idea.ui.details;

import com.telralix.iq.idea.components.ThreatLevel;

import javax.swing.Icon;

/**
* An object to hold license threat group details for use in the
* vulnerability details panel.
 */
public class LicenseThreatGroup
    implements NameWithIcon
{

  private final String name;

  private final ThreatLevel threatLevel;

  /**
   * Name and threat level stay null here.
   */
  public LicenseThreatGroup() {
    this.name = null;
    this.threatLevel = null;
  }

  /**
   * The threat level is an Integer, so null is accepted and maps to UNKNOWN.
   */
  public LicenseThreatGroup(String name, Integer threatLevel) {
    this.name = name;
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
