/*
 * Reads a component's hash together with its name and version coordinates, and turns them into a
 * package URL of type a-name. It also formats such a URL for display, with the version obscured.
 * Construction needs the component to carry a component identifier.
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
 * A-name identifier.
 *
 */
public class AnameIdentifier
{
  public static final String FORMAT = "a-name";

  public static final String HASH = "hash";

  public static final String NAME = "name";

  public static final String VERSION = "version";

  //
  // Fields
  //

  private final String hash;

  public final String name;

  public final String version;

  //
  // Constructors
  //

  public AnameIdentifier(final Component component) {
    checkNotNull(component);

    this.hash = component.getHash();

    ComponentIdentifier identifier = component.getComponentIdentifier();
    // A component without an identifier fails with IllegalStateException; missing name or version
    // keys only leave those fields null.
    checkState(identifier != null);
    Map<String, String> coordinates = identifier.getCoordinates();

    this.name = coordinates.get(NAME);
    this.version = coordinates.get(VERSION);
  }

  //
  // Helpers
  //

  public PackageUrl toPackageUrl() {
    PackageUrlBuilder builder = PackageUrl.builder()
        .type(FORMAT)
        .name(name)
        .version(version);
    // The hash becomes a qualifier only when the component reported one.
    if (hash != null) {
      builder.qualifier(HASH, hash);
    }
    return builder.build();
  }

  public static String displayName(final PackageUrl purl) {
    checkNotNull(purl);
    // Name lib with version 1.2.3 displays as "lib x.x.x", because obscureVersion replaces every
    // word character with x; a null version prints as "null".
    return String.format("%s %s", purl.getName(), obscureVersion(purl.getVersion()));
  }

  //
  // Support
  //

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add(HASH, hash)
        .add(NAME, name)
        .add(VERSION, version)
        .toString();
  }
}
