/*
 * Turns a component from the report data into a NormalizedComponent. The constructor picks an
 * identifier class by the format of the component identifier and stores its package URL. It then
 * copies each security issue into a vulnerability, taking the type from the issue's source and the
 * name from its reference. The model is also a JSON property, so it is written out alongside the
 * identifier and the vulnerabilities. The display name and the icon name both branch on the
 * package URL's type rather than on the model.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telralix.iq.victoria.internal.iqserver.identifier.AnameIdentifier;
import com.telralix.iq.victoria.internal.iqserver.identifier.ComponentHelper;
import com.telralix.iq.victoria.internal.iqserver.identifier.MavenIdentifier;
import com.telralix.iq.victoria.internal.iqserver.identifier.NugetIdentifier;
import com.telralix.iq.victoria.internal.iqserver.identifier.UnknownIdentifier;
import com.telralix.iq.victoria.iqclient.api.Component;
import com.telralix.iq.victoria.iqclient.api.ComponentIdentifier;
import com.telralix.iq.victoria.iqclient.api.SecurityIssue;

import java.nio.file.Path;

import org.sonatype.goodies.packageurl.PackageUrl;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A component of an IQ server report: its package URL and the vulnerabilities the IQ server found.
 */
public class ScannedComponent
    extends NormalizedComponent
{
  @JsonProperty
  private Component model;

  /**
   * For JSON.
   */
  public ScannedComponent() {
  }

  public ScannedComponent(final Component model) {
    this.model = checkNotNull(model);

    ComponentIdentifier identifier = model.getComponentIdentifier();
    // A missing identifier gives a null format. Because each check calls equals on the constant, a
    // null format matches none of them and falls through to UnknownIdentifier.
    String format = identifier != null ? identifier.getFormat() : null;
    if (MavenIdentifier.FORMAT.equals(format)) {
      setIdentifier(new MavenIdentifier(model).toPackageUrl());
    }
    else if (AnameIdentifier.FORMAT.equals(format)) {
      setIdentifier(new AnameIdentifier(model).toPackageUrl());
    }
    else if (NugetIdentifier.FORMAT.equals(format)) {
      setIdentifier(new NugetIdentifier(model).toPackageUrl());
    }
    else {
      setIdentifier(new UnknownIdentifier(model).toPackageUrl());
    }

    // Without security data the vulnerability set stays empty and the count is 0.
    if (model.getSecurityData() != null) {
      for (SecurityIssue issue : model.getSecurityData().getSecurityIssues()) {
        NormalizedVulnerability vulnerability = new NormalizedVulnerability();
        vulnerability.setType(issue.getSource());
        vulnerability.setName(issue.getReference());
        getVulnerabilities().add(vulnerability);
      }
    }
  }

  public Component getModel() {
    return model;
  }

  /**
   * Excluded from JSON; the path is worked out again from the model on each call.
   */
  @JsonIgnore
  public Path getFilePath() {
    return ComponentHelper.guessFilePath(model);
  }

  /**
   * A maven component reaches the Maven branch only if the purl type equals
   * MavenIdentifier.FORMAT. Any other type uses UnknownIdentifier's rendering. A null type makes
   * the String switch throw NullPointerException.
   */
  public String getDisplayName() {
    PackageUrl purl = getIdentifier();
    switch (purl.getType()) {
      case MavenIdentifier.FORMAT:
        return MavenIdentifier.displayName(purl);
      case AnameIdentifier.FORMAT:
        return AnameIdentifier.displayName(purl);
      case NugetIdentifier.FORMAT:
        return NugetIdentifier.displayName(purl);
      default:
        return UnknownIdentifier.displayName(purl);
    }
  }

  /**
   * The component format, e.g. "maven".
   */
  public String getIconName() {
    return getIdentifier().getType();
  }
}
