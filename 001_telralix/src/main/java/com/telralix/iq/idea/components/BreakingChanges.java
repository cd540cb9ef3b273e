/*
 * Ranks how disruptive a change is; each level has a numeric value and an icon loaded from a
 * resource file in this enum's package.
 */
package com.telralix.iq.idea.components;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public enum BreakingChanges {
  SIGNIFICANT(4, "threat-critical.png"),
  MODERATE(3, "threat-severe.png"),
  MINOR(2, "threat-moderate.png"),
  NONE(1, "threat-none.png"),
  UNKNOWN(0, "threat-unknown.png");

  private final int value;

  private final Icon icon;

  BreakingChanges(final int value, final String iconFile) {
    this.value = value;
    this.icon = IconLoader.findIcon(this.getClass().getResource(iconFile));
  }

  public int getValue() {
    return value;
  }

  public Icon getIcon() {
    return icon;
  }

  public String getText() {
    return this.name().toLowerCase();
  }

  /**
   * Maps a raw value to a level: null or 0 gives NONE, 1 to 2 gives MINOR, 3 to 5 gives MODERATE,
   * above 5 gives SIGNIFICANT and negatives give UNKNOWN. For example, 5 gives MODERATE and 6
   * gives SIGNIFICANT.
   */
  public static BreakingChanges getValue(final Integer value) {
    if (value == null) {
      return NONE;
    }
    if (value > 5) {
      return SIGNIFICANT;
    }
    else if (value >= 3) {
      return MODERATE;
    }
    else if (value >= 1) {
      return MINOR;
    }
    else if (value == 0) {
      return NONE;
    }
    return UNKNOWN;
  }
}
