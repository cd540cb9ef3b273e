package com.telralix.iq.victoria.internal.evaluation.dc;

import com.google.common.base.Preconditions;

import org.owasp.dependencycheck.dependency.Confidence;
import org.owasp.dependencycheck.dependency.Identifier;
import org.sonatype.goodies.packageurl.PackageUrl;

/**
 * {@link Identifier} of Package URL / PURL.
 *
 * <p>Helps with normalizing component coordinates to package-url.</p>
 */
public class PackageUrlIdentifier
    extends Identifier
{
  public static final String TYPE = "purl";

  private final PackageUrl packageUrl;

  /**
   * @param packageUrl Component coordinates.
   */
  public PackageUrlIdentifier(final PackageUrl packageUrl) {
    this.packageUrl = Preconditions.checkNotNull(packageUrl);
    // Marks the coordinates as a direct identifier at HIGHEST confidence. Lookups match on the
    // class, not on the "purl" type string.
    setType(TYPE);
    setValue(packageUrl.toString());
    setConfidence(Confidence.HIGHEST);
  }

  public PackageUrl getPackageUrl() {
    return packageUrl;
  }
}
