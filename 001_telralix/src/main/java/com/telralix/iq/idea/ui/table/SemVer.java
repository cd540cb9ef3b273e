/*
 * Parses a version string into dot-separated core segments plus an optional pre-release part, and
 * orders versions by them. Core segments compare pair by pair, then a release ranks above a
 * pre-release with the same core, and two pre-releases compare by their own dot segments in the
 * same way.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.openapi.util.Comparing;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * SemVer of versions (11.x.y etc).
 */
public class SemVer
  implements Comparable<SemVer>
{
  /**
   * Holds the pre-release dot segments so they reuse compareSegments; a null or empty string gives
   * zero segments.
   */
  static class PreRelease
    implements Comparable<PreRelease>
  {
    private final String[] segments;

    PreRelease(final String preRelease) {
      if (StringUtils.isEmpty(preRelease)) {
        segments = new String[0];
      }
      else {
        segments = preRelease.split("\\.");
      }
    }

    @Override
    public int compareTo(@NotNull final PreRelease o) {
      return compareSegments(segments, o.segments);
    }
  }

  private final String[] segments;

  private String preRelease;

  SemVer(final String version) {
    if ((version == null) || version.length() == 0) {
      throw new IllegalArgumentException("The version argument cannot be null nor empty");
    }

    String workVersion = version;
    int index = workVersion.indexOf('+');

    // drop build metadata, keep the pre-release part for comparison
    if (index > -1) {
      workVersion = workVersion.substring(0, index);
    }
    // Only the first '-' splits, so "1.0-rc-2" keeps "rc-2" as its pre-release.
    index = workVersion.indexOf('-');
    if (index > -1) {
      preRelease = workVersion.substring(index + 1);
      workVersion = workVersion.substring(0, index);
    }

    // For "1.2.3-beta.1+exp" this leaves segments 1, 2, 3 and pre-release "beta.1"; a string of
    // only dots splits into no segments and is rejected.
    segments = workVersion.split("\\.");
    if (segments.length < 1) {
      throw new IllegalArgumentException("Invalid version string provided");
    }
  }

  @Override
  public int compareTo(@NotNull final SemVer o) {
    final int result = compareSegments(segments, o.segments);
    if (result != 0) {
      return result;
    }

    if (StringUtils.isEmpty(preRelease)) {
      if (StringUtils.isEmpty(o.preRelease)) {
        // values equal
        return 0;
      }
      return 1; // this one doesn't have pre-release, so it's bigger
    } else if (StringUtils.isEmpty(o.preRelease)) {
      return -1;//other one doesn't have a pre-release, so it's bigger
    }

    // both have a pre-release so compare that segment
    return Comparing.compare(new PreRelease(preRelease), new PreRelease(o.preRelease));
  }

  private static int compareSegments(final String[] segments1, final String[] segments2) {
    final int minLength = Math.min(segments1.length, segments2.length);
    for (int i = 0; i < minLength; i++) {
      final int result = compareSegment(segments1[i], segments2[i]);
      if (result != 0) {
        return result;
      }
    }

    // When one list is a prefix of the other, the longer one sorts higher, so 1.2 comes before
    // 1.2.0.
    if (segments1.length > minLength) {
      return 1;

    }
    if (segments2.length > minLength) {
      return -1;

    }
    return 0;
  }

  private static int compareSegment(final String s1, final String s2) {
    // Numeric pairs compare by value, so 10 beats 9. A number sorts below any non-numeric segment,
    // and two texts compare as strings. A digit run too long for a long throws
    // NumberFormatException.
    if (isNumber(s1)) {
      if (isNumber(s2)) {
        return Comparing.compare(Long.valueOf(s1), Long.valueOf(s2));
      }
      return -1;

    } else {
      if (isNumber(s2)) {
        return 1;
      }
      return Comparing.compare(s1, s2);
    }
  }

  private static boolean isNumber(final String str) {
    return str != null && str.matches("\\d+");
  }
}
