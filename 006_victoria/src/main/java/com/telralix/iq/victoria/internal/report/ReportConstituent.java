/*
 * Holds the evaluated components of one evaluation type together with running counts of
 * vulnerabilities, true positives, false negatives and false positives. The counts start at zero
 * and only grow, through add, one evaluated-and-scanned component pair at a time. The component
 * list is set once in the constructor and add does not change it.
 */
package com.telralix.iq.victoria.internal.report;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

/**
 * Constituent in a report, per evaluation type.
 *
 */
public class ReportConstituent
{
  private String type;

  private List<? extends EvaluatedComponent> components;

  private int vulnerabilityCount = 0;

  private int truePositiveCount = 0;

  private int falseNegativeCount = 0;

  private int falsePositiveCount = 0;

  public ReportConstituent(final String type, final List<? extends EvaluatedComponent> components) {
    this.type = Preconditions.checkNotNull(type);
    this.components = Preconditions.checkNotNull(components);
  }

  public String getType() {
    return type;
  }

  public List<? extends EvaluatedComponent> getComponents() {
    return components;
  }

  public int getVulnerabilityCount() {
    return vulnerabilityCount;
  }

  public int getTruePositiveCount() {
    return truePositiveCount;
  }

  public int getFalseNegativeCount() {
    return falseNegativeCount;
  }

  public int getFalsePositiveCount() {
    return falsePositiveCount;
  }

  /**
   * Update the vulnerability and true/false positive/negative counts by comparing the evaluated component against the scanned component.
   */
  public void add(final EvaluatedComponent evaluated, final ScannedComponent scanned) {
    // Taken from the evaluated component's own count, not from the sizes of the sets compared
    // below.
    vulnerabilityCount += evaluated.getVulnerabilityCount();

    Set<NormalizedVulnerability> scannedVulns = scanned.getVulnerabilities();
    Set<NormalizedVulnerability> evaluatedVulns = evaluated.getVulnerabilities();

    // Example: scanned {A, B, C} and evaluated {B, C, D} add 2 true positives, 1 false negative
    // (A) and 1 false positive (D). Counts are summed per call, so the same vulnerability on two
    // components is counted twice.
    truePositiveCount += Sets.intersection(evaluatedVulns, scannedVulns).size();
    falseNegativeCount += Sets.difference(scannedVulns, evaluatedVulns).size();
    falsePositiveCount += Sets.difference(evaluatedVulns, scannedVulns).size();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("type", type)
        .add("vulnerabilityCount", vulnerabilityCount)
        .add("truePositiveCount", truePositiveCount)
        .add("falseNegativeCount", falseNegativeCount)
        .add("falsePositiveCount", falsePositiveCount)
        .toString();
  }
}
