/*
 * A component keyed by its package URL, with the set of vulnerabilities recorded against it.
 * Jackson reads and writes both fields directly. The set starts empty, so getVulnerabilityCount is
 * 0 until entries are added.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Set;

import org.sonatype.goodies.packageurl.PackageUrl;

/**
 * Component by package URL with its vulnerabilities.
 */
public class NormalizedComponent
{
  @JsonProperty
  private PackageUrl identifier;

  /**
   * Being a set, a vulnerability equal to one already held is added only once, so the count is of
   * distinct entries under NormalizedVulnerability's equality.
   */
  @JsonProperty
  private Set<NormalizedVulnerability> vulnerabilities = new HashSet<>();

  public PackageUrl getIdentifier() {
    return identifier;
  }

  public void setIdentifier(final PackageUrl identifier) {
    this.identifier = identifier;
  }

  public Set<NormalizedVulnerability> getVulnerabilities() {
    return vulnerabilities;
  }

  /**
   * Callers must pass a non-null set, since getVulnerabilityCount calls size() on it.
   */
  public void setVulnerabilities(final Set<NormalizedVulnerability> vulnerabilities) {
    this.vulnerabilities = vulnerabilities;
  }

  public int getVulnerabilityCount() {
    return vulnerabilities.size();
  }
}
