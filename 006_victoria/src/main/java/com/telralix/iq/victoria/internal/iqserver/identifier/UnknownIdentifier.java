/*
 * Fallback identity for a component in an unrecognised format. It keeps the hash, whatever
 * coordinates exist, and a file path chosen from the component's pathnames. These become a package
 * URL of type unknown, named after the file. Unlike the other identifiers, a missing component
 * identifier is allowed here.
 */
package com.telralix.iq.victoria.internal.iqserver.identifier;

import com.google.common.base.MoreObjects;
import com.telralix.iq.victoria.iqclient.api.Component;
import com.telralix.iq.victoria.iqclient.api.ComponentIdentifier;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import javax.annotation.Nullable;

import org.sonatype.goodies.packageurl.PackageUrl;
import org.sonatype.goodies.packageurl.PackageUrlBuilder;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.telralix.iq.victoria.internal.iqserver.identifier.ComponentHelper.guessFilePath;

/**
 * Unknown identifier.
 *
 */
public class UnknownIdentifier
{
  public static final String FORMAT = "unknown";

  //
  // Fields
  //

  public final String hash;

  @Nullable
  public final Map<String, String> coordinates;

  public final Path filePath;

  //
  // Constructor
  //

  public UnknownIdentifier(final Component component) {
    checkNotNull(component);

    this.hash = component.getHash();

    ComponentIdentifier identifier = component.getComponentIdentifier();
    // Coordinates are optional; when present they are wrapped read-only, so the public field
    // cannot be used to change them.
    if (identifier != null) {
      this.coordinates = Collections.unmodifiableMap(identifier.getCoordinates());
    }
    else {
      this.coordinates = null;
    }

    // The first listed pathname is used, or unknown-file-path when the component lists none.
    this.filePath = guessFilePath(component);
  }

  //
  // Helpers
  //

  public PackageUrl toPackageUrl() {
    PackageUrlBuilder builder = PackageUrl.builder()
            .type(FORMAT)
            .name(filePath.getFileName().toString());
    if (coordinates != null) {
      builder.qualifiers(coordinates);
    }
    if (hash != null) {
      // The hash goes into the subpath rather than a qualifier, because the qualifiers here hold
      // the raw coordinates.
      builder.subpath(hash);
    }
    return builder.build();
  }

  public static String displayName(final PackageUrl purl) {
    checkNotNull(purl);
    // There is no version to obscure, so the display name is just the URL's name.
    return purl.getName();
  }

  //
  // Support
  //

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("hash", hash)
        .add("coordinates", coordinates)
        .add("filePath", filePath)
        .toString();
  }
}
