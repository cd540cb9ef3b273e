/*
 * Couples a Policy, built from a name and a numeric threat level, with the violated constraint and
 * a summary text. The summary is the only field that changes after construction, extended in place
 * by appendToSummary.
 */
package com.telralix.iq.idea.ui.details;

/**
 * An object to hold policy violation details for use in the vulnerability
 * details panel.
 */
public class PolicyViolation
{

  private Policy policy;

  private String constraint;

  private String summary;

  public PolicyViolation() {}

  public PolicyViolation(String policyName, String constraint, String summary, int threatlevel) {
    // Each violation creates its own Policy from the name and level.
    this.policy = new Policy(policyName, threatlevel);
    this.constraint = constraint;
    this.summary = summary;
  }

  public Policy getPolicy() {
    return policy;
  }

  public String getConstraint() {
    return constraint;
  }

  public String getSummary() {
    return summary;
  }

  public void appendToSummary(String text) {
    // Concatenates with no separator, so callers supply any spacing or punctuation.
    summary += text;
  }

  @Override
  public String toString() {
    return "PolicyViolation{" +
        "policy=" + policy +
        ", constraint='" + constraint + '\'' +
        ", summary='" + summary + '\'' +
        '}';
  }


}
