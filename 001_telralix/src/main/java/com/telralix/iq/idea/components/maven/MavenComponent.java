/*
 * Wraps a library that IntelliJ resolved from Maven, together with its node in the project's
 * dependency tree. The node supplies the coordinates and decides transitivity: a node with a
 * parent is transitive. It also lets the code walk up to the top-level dependency that pulled the
 * library in. That top-level dependency's display string is the "via" value that navigation uses
 * to search the pom.
 */
package com.telralix.iq.idea.components.maven;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.iq.idea.components.Component;

import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.project.MavenProject;

public class MavenComponent
  extends Component
{
  private final MavenProject mavenProject;

  private final MavenArtifactNode mavenArtifactNode;

  private String groupId;

  private String classifier;

  private String extension;

  public MavenComponent(final VirtualFile file,
                        final MavenProject mavenProject,
                        final MavenArtifactNode artifactNode)
  {
    super(file);
    this.mavenProject = mavenProject;
    this.mavenArtifactNode = artifactNode;

    init(artifactNode);
  }

  public MavenComponent(final String unresolvedPath,
                        final MavenProject mavenProject,
                        final MavenArtifactNode artifactNode)
  {
    // This path is used when the library has no class file, so the component is flagged unresolved
    // and keeps the library name as its path.
    super(unresolvedPath);
    this.mavenProject = mavenProject;
    this.mavenArtifactNode = artifactNode;
    resolved = false;

    init(artifactNode);
  }

  private void init(final MavenArtifactNode artifactNode) {
    setFormat("maven");
    setIcon(AllIcons.FileTypes.Java);

    // A null node, or a node without an artifact, leaves groupId, classifier and extension null
    // and the name and version as the super constructor set them.
    if (artifactNode != null) {
      setTransitive(artifactNode.getParent() != null);
      if (artifactNode.getArtifact() != null) {
        this.groupId = artifactNode.getArtifact().getGroupId();
        setName(artifactNode.getArtifact().getArtifactId());
        setVersion(artifactNode.getArtifact().getVersion());
        this.classifier = artifactNode.getArtifact().getClassifier();
        this.extension = artifactNode.getArtifact().getExtension();
      }
    }
  }

  public MavenProject getMavenProject() {
    return mavenProject;
  }

  public MavenArtifact getMavenArtifact() {
    return mavenArtifactNode == null ? null : mavenArtifactNode.getArtifact();
  }

  @Override
  public Navigatable getNavigatable() {
    // A fresh navigator is built on each call.
    return new NavigateToMavenComponent(this);
  }

  MavenArtifact getTransitiveSource() {
    if (this.isTransitive() && (mavenArtifactNode != null)) {
      MavenArtifactNode root;
      // The loop climbs to the top node. For the chain A -> B -> C, starting at C gives A, the
      // direct dependency that brought C in.
      for (root = mavenArtifactNode; root.getParent() != null; root = root
          .getParent());
      return root.getArtifact();
    }

    return null;
  }

  @Override
  public String getTransitiveVia() {
    // This is null for direct components and for components without a tree node.
    return getTransitiveSource() == null ? null : getTransitiveSource().getDisplayStringWithTypeAndClassifier();
  }

  @Override
  public ComponentIdentifier getComponentIdentifier() {
    return ComponentIdentifier
        .createMavenCoordinates(groupId, getName(), getVersion(), classifier, extension);
  }

  @Override
  public String toString() {
    return String.format("[java]: %s@%s (%s)", getName(), getVersion(), isTransitive() ? "transitive" : "direct");
  }
}
