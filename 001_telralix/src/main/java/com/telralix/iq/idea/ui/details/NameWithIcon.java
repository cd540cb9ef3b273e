package com.telralix.iq.idea.ui.details;

import com.telralix.iq.idea.components.ThreatLevel;

import javax.swing.Icon;

/**
 * Simple interface for objects that have a name and icon displayed in
 * the user interface. Also contains a default method to map integer values
 * from a remote API to instances of {@link ThreatLevel}.
 */
interface NameWithIcon
{

  String getName();

  Icon getIcon();

  /**
   * The bands are: null gives UNKNOWN, 8 and above CRITICAL, 4 to 7 SEVERE, 2 to 3 MODERATE, 1
   * LOW, and 0 or below NONE. For example, 7 gives SEVERE.
   */
  default ThreatLevel fromThreatLevelValue(Integer value) {
    if (value == null) {
      return ThreatLevel.UNKNOWN;
    } else if (value > 7) {
      return ThreatLevel.CRITICAL;
    } else if (value > 3) {
      return ThreatLevel.SEVERE;
    } else if (value > 1) {
      return ThreatLevel.MODERATE;
    } else if (value == 1) {
      return ThreatLevel.LOW;
    }
    return ThreatLevel.NONE;
  }
  
}
