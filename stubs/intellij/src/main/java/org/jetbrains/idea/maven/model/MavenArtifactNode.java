// Stand-in for the Maven plug-in's MavenArtifactNode: a node of a project's dependency tree.
package org.jetbrains.idea.maven.model;

import java.util.ArrayList;
import java.util.List;

public class MavenArtifactNode {
  private final MavenArtifactNode parent;
  private final MavenArtifact artifact;
  private final List<MavenArtifactNode> dependencies = new ArrayList<>();

  public MavenArtifactNode(MavenArtifactNode parent, MavenArtifact artifact) {
    this.parent = parent;
    this.artifact = artifact;
  }

  public MavenArtifactNode getParent() {
    return parent;
  }

  public MavenArtifact getArtifact() {
    return artifact;
  }

  /**
   * Returns the live list that callers fill, unlike the plug-in, which sets children through
   * setDependencies.
   */
  public List<MavenArtifactNode> getDependencies() {
    return dependencies;
  }
}
