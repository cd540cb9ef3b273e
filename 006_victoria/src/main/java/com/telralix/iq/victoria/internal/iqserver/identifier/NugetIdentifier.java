/*
 * Reads a component's hash together with its packageId and version coordinates, and turns them
 * into a package URL of type nuget with the packageId as its name. It also formats such a URL for
 * display, with the version obscured. Construction needs the component to carry a component
 * identifier.
 */
package com.telralix.iq.victoria.internal.iqserver.identifier;

import com.google.common.base.MoreObjects;
import com.telralix.iq.victoria.iqclient.api.Component;
import com.telralix.iq.victoria.iqclient.api.ComponentIdentifier;

import java.util.Map;

import org.sonatype.goodies.packageurl.PackageUrl;
import org.sonatype.goodies.packageurl.PackageUrlBuilder;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.telralix.iq.victoria.internal.iqserver.identifier.ComponentHelper.obscureVersion;

/**
 * Nuget identifier.
 *
 */
public class NugetIdentifier
{
  public static final String FORMAT = "nuget";

  public static final String HASH = "hash";

  public static final String PACKAGE_ID = "packageId";

  public static final String VERSION = "version";

  //
  // Fields
  //

  private final String hash;

  public final String packageId;

  public final String version;

  //
  // Constructors
  //

  public NugetIdentifier(final Component component) {
    checkNotNull(component);

    this.hash = component.getHash();

    ComponentIdentifier identifier = component.getComponentIdentifier();
    // A component without an identifier fails with IllegalStateException; missing packageId or
    // version keys only leave those fields null.
    checkState(identifier != null);
    Map<String, String> coordinates = identifier.getCoordinates();

    this.packageId = coordinates.get(PACKAGE_ID);
    this.version = coordinates.get(VERSION);
  }

  //
  // Helpers
  //

  public PackageUrl toPackageUrl() {
    PackageUrlBuilder builder = PackageUrl.builder()
        .type(FORMAT)
        .name(packageId)
        .version(version);
    // The hash is added as a qualifier only when the component reported one.
    if (hash != null) {
      builder.qualifier(HASH, hash);
    }
    return builder.build();
  }

  public static String displayName(final PackageUrl purl) {
    checkNotNull(purl);
    // Package Foo.Bar at version 3.1.0 displays as "Foo.Bar x.x.x".
    return String.format("%s %s", purl.getName(), obscureVersion(purl.getVersion()));
  }

  //
  // Support
  //

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add(HASH, hash)
        .add(PACKAGE_ID, packageId)
        .add(VERSION, version)
        .toString();
  }
}
