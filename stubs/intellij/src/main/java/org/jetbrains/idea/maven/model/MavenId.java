// Stand-in for the Maven plug-in's MavenId: group, artifact and version.
package org.jetbrains.idea.maven.model;

import java.util.Objects;

public class MavenId {
  private final String groupId;
  private final String artifactId;
  private final String version;

  public MavenId(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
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

  public String getKey() {
    return groupId + ":" + artifactId + ":" + version;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof MavenId && getKey().equals(((MavenId) o).getKey());
  }

  @Override
  public int hashCode() {
    return Objects.hash(groupId, artifactId, version);
  }

  @Override
  public String toString() {
    return getKey();
  }
}
