package com.telralix.iq.idea.ui.summary;

/**
 * A version the IQ server advises: its remediation type and whether it is the golden version.
 */
public class RecommendedVersion {
  public final String version;

  public final String type;

  public final boolean isGolden;

  public RecommendedVersion(final String version, final String type, final boolean isGolden) {
    this.version = version;
    this.type = type;
    this.isGolden = isGolden;
  }
}
