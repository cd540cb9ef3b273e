/*
 * Accumulates, for one scanned component, which vulnerabilities each evaluation found, missed or
 * added. The constructor takes the scanned vulnerability set as the expected answer. Each add call
 * compares one evaluated component's set against it and merges the results into three sorted sets,
 * so repeated calls form a union rather than a count. Identity for equals and hashCode is the
 * package URL alone.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.sonatype.goodies.packageurl.PackageUrl;

/**
 * True/false positives/negatives for a collection of {@link EvaluatedComponent}s.
 *
 */
public class AggregateComponent
{
  @JsonProperty
  private final PackageUrl identifier;

  @JsonProperty
  private final String displayName;

  @JsonProperty
  private final String iconName;

  /**
   * Expected vulnerabilities, left out of JSON output. It is an immutable copy, so later changes
   * to the scanned component's set do not affect comparisons.
   */
  @JsonIgnore
  private final Set<NormalizedVulnerability> vulnerabilities;

  /**
   * TreeSet keeps the elements sorted and free of duplicates, which requires
   * NormalizedVulnerability values to be mutually comparable.
   */
  @JsonProperty
  private final Set<NormalizedVulnerability> truePositives = new TreeSet<>();

  @JsonProperty
  private final Set<NormalizedVulnerability> falseNegatives = new TreeSet<>();

  @JsonProperty
  private final Set<NormalizedVulnerability> falsePositives = new TreeSet<>();

  public AggregateComponent(final ScannedComponent scanned) {
    Preconditions.checkNotNull(scanned);
    this.identifier = scanned.getIdentifier();
    this.displayName = scanned.getDisplayName();
    this.iconName = scanned.getIconName();
    this.vulnerabilities = ImmutableSet.copyOf(scanned.getVulnerabilities());
  }

  public PackageUrl getIdentifier() {
    return identifier;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getIconName() {
    return iconName;
  }

  public Set<NormalizedVulnerability> getTruePositives() {
    return truePositives;
  }

  public Set<NormalizedVulnerability> getFalseNegatives() {
    return falseNegatives;
  }

  public Set<NormalizedVulnerability> getFalsePositives() {
    return falsePositives;
  }

  /**
   * Example: expected {A, B} and evaluated {B, C} put A in falseNegatives, B in truePositives and
   * C in falsePositives. Across several calls the same vulnerability can end up in both
   * falseNegatives and truePositives when evaluations disagree.
   */
  public void add(final String type, final EvaluatedComponent component) {
    final Set<NormalizedVulnerability> evaluated = component.getVulnerabilities();

    // add false negatives
    for (NormalizedVulnerability vuln : vulnerabilities) {
      if (!evaluated.contains(vuln)) {
        falseNegatives.add(vuln);
      }
    }

    // add true/false positives
    for (NormalizedVulnerability vuln : evaluated) {
      if (vulnerabilities.contains(vuln)) {
        truePositives.add(vuln);
      }
      else {
        falsePositives.add(vuln);
      }
    }
  }

  //
  // Standard object overloads
  //

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AggregateComponent)) {
      return false;
    }
    AggregateComponent that = (AggregateComponent) o;
    // Only the identifier is compared, so two aggregates for the same package URL with different
    // results are equal and collapse into one entry in a hash-based set.
    return Objects.equals(identifier, that.identifier);
  }

  @Override
  public int hashCode() {
    return Objects.hash(identifier);
  }
}
