/*
 * Stores one security finding: a CvssScore built from severity and threat level, plus problem
 * code, status and summary strings, all fixed at construction.
 */
package com.telralix.iq.idea.ui.details;

/**
 * An object to hold security issue details for use in the vulnerability
 * details panel.
 */
public class SecurityIssue
{

  private CvssScore cvssScore;

  private String problemCode;

  private String status;

  private String summary;

  /**
   * Leaves every field null, including the score.
   */
  public SecurityIssue() {}

  public SecurityIssue(Float severity, String problemCode, String status, String summary, Integer threatlevel) {
    // The severity is kept as given, so a null severity displays as Unscored while the threat
    // level still picks the icon.
    this.cvssScore = new CvssScore(severity, threatlevel);
    this.problemCode = problemCode;
    this.status = status;
    this.summary = summary;
  }

  public CvssScore getCvssScore() {
    return cvssScore;
  }

  public String getProblemCode() {
    return problemCode;
  }

  public String getStatus() {
    return status;
  }

  public String getSummary() {
    return summary;
  }

  @Override
  public String toString() {
    return "SecurityIssue{" +
        "cvssScore=" + cvssScore +
        ", problemCode='" + problemCode + '\'' +
        ", status='" + status + '\'' +
        ", summary='" + summary + '\'' +
        '}';
  }

}
