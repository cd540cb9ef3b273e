/*
 * Converts the IQ server's remediation and version list into summary models. getRecommendedVersion
 * builds the RecommendedVersion that collectComponentVersionDetails then uses to mark the matching
 * row with its remediation type and golden flag. collectAvailableFixVersions lists the other
 * versions the remediation offers. A null remediation is accepted and gives null or an empty list.
 * The class keeps no state.
 */
package com.telralix.iq.idea.components.util;

import com.telralix.clm.dto.model.ide.ComponentVersionInfo.ComponentVersion;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo.Remediation;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo.RemediationVersion;
import com.telralix.iq.idea.components.BreakingChanges;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.ui.summary.RecommendedVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Turns the IQ server's versions answer into the version history: the recommended version, the
 * fix versions and one row per version.
 */
public class ComponentVersionsMapper {
  public RecommendedVersion getRecommendedVersion(final Remediation remediation) {
    RemediationVersion recommended = remediation == null ? null : remediation.getRecommended();
    // Null when the remediation is missing or has no recommended entry.
    return recommended == null ? null
        : new RecommendedVersion(recommended.getVersion(), recommended.getType(), recommended.isGolden());
  }

  /** The fix versions other than the one in use. */
  public List<RecommendedVersion> collectAvailableFixVersions(final Remediation remediation, final String currentVersion) {
    List<RecommendedVersion> result = new ArrayList<>();
    if (remediation != null) {
      for (RemediationVersion fix : remediation.getFixes()) {
        // Objects.equals lets null versions be compared without failing, and the version in use is
        // left out. For example, offered versions 2.7 and 2.6 with 2.6 in use give only 2.7.
        if (!Objects.equals(fix.getVersion(), currentVersion)) {
          result.add(new RecommendedVersion(fix.getVersion(), fix.getType(), fix.isGolden()));
        }
      }
    }
    return result;
  }

  public List<ComponentVersionDetails> collectComponentVersionDetails(final List<ComponentVersion> allVersions,
                                                                      final String currentVersion,
                                                                      final RecommendedVersion recommended)
  {
    List<ComponentVersionDetails> result = new ArrayList<>();
    for (ComponentVersion version : allVersions) {
      // Only the row whose version equals the recommended one gets the remediation type and golden
      // flag; every other row gets null and false.
      boolean isRecommended = recommended != null && Objects.equals(recommended.version, version.getVersion());
      // The setters chain on the new details. The in-use flag is true only for the row equal to
      // the current version.
      result.add(new ComponentVersionDetails(version.getVersion(), ThreatLevel.fromValue(version.getThreatLevel()),
          BreakingChanges.getValue(version.getBreakingChanges()), version.getPopularity())
          .setInUse(Objects.equals(version.getVersion(), currentVersion))
          .setRemediationType(isRecommended ? recommended.type : null)
          .setGolden(isRecommended && recommended.isGolden));
    }
    return result;
  }
}
