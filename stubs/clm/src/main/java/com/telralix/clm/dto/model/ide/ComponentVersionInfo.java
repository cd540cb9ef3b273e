// Stand-in for the IQ server's answer about all versions of a component and the remediation it advises.
package com.telralix.clm.dto.model.ide;

import java.util.ArrayList;
import java.util.List;

public class ComponentVersionInfo
{
  private List<ComponentVersion> allVersions = new ArrayList<>();

  private Remediation remediation = new Remediation();

  public ComponentVersionInfo() {
  }

  public ComponentVersionInfo(List<ComponentVersion> allVersions, Remediation remediation) {
    this.allVersions = allVersions;
    this.remediation = remediation;
  }

  public List<ComponentVersion> getAllVersions() {
    return allVersions;
  }

  public Remediation getRemediation() {
    return remediation;
  }

  /** One known version: threat level 0-10, breaking-change score from the version in use, popularity 0-100. */
  public static class ComponentVersion
  {
    private String version;

    private int threatLevel;

    private Integer breakingChanges;

    private Integer popularity;

    public ComponentVersion() {
    }

    public ComponentVersion(String version, int threatLevel, Integer breakingChanges, Integer popularity) {
      this.version = version;
      this.threatLevel = threatLevel;
      this.breakingChanges = breakingChanges;
      this.popularity = popularity;
    }

    public String getVersion() {
      return version;
    }

    public int getThreatLevel() {
      return threatLevel;
    }

    public Integer getBreakingChanges() {
      return breakingChanges;
    }

    public Integer getPopularity() {
      return popularity;
    }
  }

  /** The recommended version (may be null) and the newer versions that fix something. */
  public static class Remediation
  {
    private RemediationVersion recommended;

    private List<RemediationVersion> fixes = new ArrayList<>();

    public Remediation() {
    }

    public Remediation(RemediationVersion recommended, List<RemediationVersion> fixes) {
      this.recommended = recommended;
      this.fixes = fixes;
    }

    public RemediationVersion getRecommended() {
      return recommended;
    }

    public List<RemediationVersion> getFixes() {
      return fixes;
    }
  }

  /** A version with its remediation type (e.g. next-no-violations), and whether it is the golden version. */
  public static class RemediationVersion
  {
    private String version;

    private String type;

    private boolean golden;

    public RemediationVersion() {
    }

    public RemediationVersion(String version, String type, boolean golden) {
      this.version = version;
      this.type = type;
      this.golden = golden;
    }

    public String getVersion() {
      return version;
    }

    public String getType() {
      return type;
    }

    public boolean isGolden() {
      return golden;
    }
  }
}
