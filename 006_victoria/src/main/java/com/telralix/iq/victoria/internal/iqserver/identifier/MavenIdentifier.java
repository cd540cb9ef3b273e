/*
 * Copies a component's hash and its groupId, artifactId, classifier, extension and version
 * coordinates into public fields. From these it renders colon-joined coordinate strings, a
 * maven-type package URL, or a display name with the version obscured. Construction fails with
 * IllegalStateException when the component has no component identifier. Missing coordinate keys
 * leave the matching field null.
 */
package com.telralix.iq.victoria.internal.iqserver.identifier;

import com.google.common.base.Joiner;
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
 * Maven identifier.
 *
 */
public class MavenIdentifier
{
  public static final String FORMAT = "maven";

  public static final String HASH = "hash";

  public static final String GROUP_ID = "groupId";

  public static final String ARTIFACT_ID = "artifactId";

  public static final String CLASSIFIER = "classifier";

  public static final String EXTENSION = "extension";

  public static final String VERSION = "version";

  //
  // Fields
  //

  public final String hash;

  public final String groupId;

  public final String artifactId;

  public final String classifier;

  public final String extension;

  public final String version;

  //
  // Constructors
  //

  public MavenIdentifier(final Component component) {
    checkNotNull(component);

    this.hash = component.getHash();

    ComponentIdentifier identifier = component.getComponentIdentifier();
    checkState(identifier != null);
    Map<String, String> coordinates = identifier.getCoordinates();

    this.groupId = coordinates.get(GROUP_ID);
    this.artifactId = coordinates.get(ARTIFACT_ID);
    this.classifier = coordinates.get(CLASSIFIER);
    this.extension = coordinates.get(EXTENSION);
    this.version = coordinates.get(VERSION);
  }

  //
  // Helpers
  //

  public String toGav() {
    // For example, org.example, lib and 1.0 give "org.example:lib:1.0"; Guava's Joiner throws
    // NullPointerException if any of the three is null.
    return Joiner.on(':').join(groupId, artifactId, version);
  }

  public String toGa() {
    // The same as toGav but without the version, e.g. "org.example:lib".
    return Joiner.on(':').join(groupId, artifactId);
  }

  public PackageUrl toPackageUrl() {
    PackageUrlBuilder builder = PackageUrl.builder()
        .type(FORMAT)
        .namespace(groupId)
        .name(artifactId)
        .version(version);
    // Classifier, extension and hash are optional and become qualifiers only when present, so a
    // plain jar yields a URL with no qualifiers.
    if (classifier != null) {
      builder.qualifier(CLASSIFIER, classifier);
    }
    if (extension != null) {
      builder.qualifier(EXTENSION, extension);
    }
    if (hash != null) {
      builder.qualifier(HASH, hash);
    }
    return builder.build();
  }

  public static String displayName(final PackageUrl purl) {
    checkNotNull(purl);
    // The namespace string uses slashes, which are turned back into dots. For example, namespace
    // org/example, name lib and version 2.10 display as "org.example : lib : x.xx".
    return String.format("%s : %s : %s",
        purl.getNamespaceAsString().replace('/', '.'),
        purl.getName(),
        obscureVersion(purl.getVersion()));
  }

  //
  // Support
  //

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add(HASH, hash)
        .add(GROUP_ID, groupId)
        .add(ARTIFACT_ID, artifactId)
        .add(CLASSIFIER, classifier)
        .add(EXTENSION, extension)
        .add(VERSION, version)
        .toString();
  }
}
