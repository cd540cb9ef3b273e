/*
 * Builds the HTML body of an inspection problem for a dependency, but only for threat levels
 * treated as policy violations.
 */
package com.telralix.iq.idea.util;

import com.telralix.iq.idea.components.ThreatLevel;

import javax.annotation.Nullable;

public class CodeInspectionUtil {

  /**
   * Returns null for any other level, including a null threatLevel. Otherwise the level's text
   * becomes a link whose target is '#' + linkType + '/' + dependencyName.
   */
  @Nullable
  public static String getProblemContent(String linkType, String dependencyName,
      ThreatLevel threatLevel)
  {
    if (shouldBeDescribedAsViolation(threatLevel)) {
      String link =
          "<a href='#" + linkType + "/" + dependencyName + "'>" + threatLevel.getText()
              + "</a>";
      return I18nBundle.get("inspection.policy.violation.body", link,
          dependencyName);
    }
    return null;
  }

  private static boolean shouldBeDescribedAsViolation(ThreatLevel threatLevel) {
    return threatLevel == ThreatLevel.CRITICAL || threatLevel == ThreatLevel.SEVERE
        || threatLevel == ThreatLevel.MODERATE;
  }
}
