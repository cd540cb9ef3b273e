package com.telralix.iq.idea.components;

import com.intellij.openapi.util.IconLoader;
import com.telralix.iq.idea.util.I18nBundle;

import java.net.URL;

import javax.swing.Icon;

/**
 * Threat level enumeration to handle the conversion/mapping between the
 * numeric level reported in the model, and the iconic representation.
 *
 */
public enum ThreatLevel
{
  CRITICAL(5, "threat-critical.png"),
  SEVERE(4, "threat-severe.png"),
  MODERATE(3, "threat-moderate.png"),
  LOW(2, "threat-low.png"),
  NONE(1, "threat-none.png"),
  UNKNOWN(0, "threat-unknown.png");

  private final int value;

  private final URL iconUrl;

  private final Icon icon;

  ThreatLevel(final int value, final String iconFile) {
    this.value = value;
    // Icon files are looked up relative to this class's package.
    this.iconUrl = getClass().getResource(iconFile);
    this.icon  = IconLoader.findIcon(iconUrl);
  }

  /**
   * Get this ThreatLevel's value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Get an HTML for the threat level img element.
   */
  public String getIconHtml() {
    return String.format("<img src='%s' width='12' height='12'>", iconUrl);
  }

  /**
   * Get the appropriate icon for this threat level.
   */
  public Icon getIcon() {
    return icon;
  }

  // internationalized display text
  public String getText() {
    return I18nBundle.get("threatLevel." + name());
  }

  /**
   * Convert the given (nullable) threat value to an appropriate threat level.
   */
  public static ThreatLevel fromValue(final Integer value) {
    // A null value maps to NONE, not UNKNOWN. fromValue never returns UNKNOWN.
    if (value == null) {
      return NONE;
    }

    // Bands: 8 and up is CRITICAL, 4-7 SEVERE, 2-3 MODERATE, 1 LOW, and 0 or negative NONE. These
    // bands do not match the enum's own value field.
    if (value > 7) {
      return CRITICAL;
    }
    if (value > 3) {
      return SEVERE;
    }
    if (value > 1) {
      return MODERATE;
    }
    if (value == 1) {
      return LOW;
    }

    return NONE;
  }
}
