/*
 * Wraps a scanned component as a Dependency Check dependency whose file name and both file paths
 * are the component's path string. The component's Package URL is attached at highest confidence,
 * so the evaluator can read it back after analysis. It can also render all collected evidence as
 * an aligned text table.
 */
package com.telralix.iq.victoria.internal.evaluation.dc;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.internal.report.ScannedComponent;

import org.owasp.dependencycheck.dependency.Confidence;
import org.owasp.dependencycheck.dependency.Dependency;
import org.owasp.dependencycheck.dependency.Evidence;
import org.owasp.dependencycheck.dependency.EvidenceType;
import org.sonatype.goodies.dropwizard.util.PrintBuffer;

/**
 * A {@link Dependency} for a {@link ScannedComponent}.
 */
public class ScannedComponentDependency
    extends Dependency
{
  private final ScannedComponent component;

  public ScannedComponentDependency(final ScannedComponent component) {
    super(true);

    this.component = Preconditions.checkNotNull(component);

    // One string fills all three path fields.
    String pathName = component.getFilePath().toString();
    setFileName(pathName);
    setFilePath(pathName);
    setActualFilePath(pathName);

    // setup component identifier as direct package-url identifier
    addIdentifier(new PackageUrlIdentifier(component.getIdentifier()));
  }

  public ScannedComponent getComponent() {
    return component;
  }

  /**
   * Provide a human readable explanation of the evidence for this dependency.
   */
  public String explainEvidence() {
    // calculate print column-widths
    int maxSourceLen = 7;
    int maxNameLen = 5;
    for (EvidenceType type : EvidenceType.values()) {
      for (Confidence confidence : Confidence.values()) {
        for (Evidence evidence : getIterator(type, confidence)) {
          maxSourceLen = Math.max(maxSourceLen, evidence.getSource().length() + 1);
          maxNameLen = Math.max(maxNameLen, evidence.getName().length() + 1);
        }
      }
    }

    PrintBuffer buffer = new PrintBuffer();

    // Type and Confidence have fixed widths; with widths 9 and 5 this yields "%-8s %-11s %-9s %-5s
    // %s%n".
    String format = "%-8s %-11s %-" + maxSourceLen + "s %-" + maxNameLen + "s %s%n";
    buffer.printf(format, "Type", "Confidence", "Source", "Name", "Value");
    // Iterates in the same enum order as the sizing pass, so every row fits the computed widths.
    for (EvidenceType type : EvidenceType.values()) {
      for (Confidence confidence : Confidence.values()) {
        for (Evidence evidence : getIterator(type, confidence)) {
          buffer.printf(format, type,
              confidence,
              evidence.getSource(),
              evidence.getName(),
              evidence.getValue());
        }
      }
    }

    return buffer.toString();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("component", component)
        .toString();
  }
}
