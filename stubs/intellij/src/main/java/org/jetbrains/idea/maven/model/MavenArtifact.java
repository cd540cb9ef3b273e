// Stand-in for the Maven plug-in's MavenArtifact: a resolved dependency artifact.
package org.jetbrains.idea.maven.model;

import java.io.File;

public class MavenArtifact {
  private final String groupId;
  private final String artifactId;
  private final String version;
  private final String type;
  private final String classifier;
  private final String scope;
  private final File file;

  public MavenArtifact(String groupId, String artifactId, String version, String type, String classifier, String scope, File file) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.type = type == null ? "jar" : type;
    this.classifier = classifier;
    this.scope = scope;
    this.file = file;
  }

  public static boolean isMavenLibrary(String libraryName) {
    return libraryName != null && libraryName.startsWith("Maven: ");
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getType() {
    return type;
  }

  /**
   * Returns the type itself, so a "test-jar" artifact reports the extension "test-jar", whereas
   * the plug-in keeps the file extension ("jar") apart from the type.
   */
  public String getExtension() {
    return type;
  }

  public String getClassifier() {
    return classifier;
  }

  public String getScope() {
    return scope;
  }

  public File getFile() {
    return file;
  }

  public MavenId getMavenId() {
    return new MavenId(groupId, artifactId, version);
  }

  public String getDisplayStringWithTypeAndClassifier() {
    return groupId + ":" + artifactId + ":" + type + (classifier == null || classifier.isEmpty() ? "" : ":" + classifier) + ":" + version;
  }

  public String getLibraryName() {
    return "Maven: " + groupId + ":" + artifactId + (classifier == null || classifier.isEmpty() ? "" : ":" + classifier) + ":" + version;
  }

  @Override
  public String toString() {
    return getDisplayStringWithTypeAndClassifier();
  }
}
