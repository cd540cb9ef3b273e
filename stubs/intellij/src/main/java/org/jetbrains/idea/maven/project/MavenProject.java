// Stand-in for the Maven plug-in's MavenProject: a pom.xml with its id, parent and dependency tree.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenId;

public class MavenProject {
  private final VirtualFile file;
  private final MavenId mavenId;
  private final MavenId parentId;
  private final List<MavenArtifactNode> dependencyTree = new ArrayList<>();

  /**
   * Takes the id and parent directly, unlike the plug-in's MavenProject, which reads them from the
   * POM file.
   */
  public MavenProject(VirtualFile file, MavenId mavenId, MavenId parentId) {
    this.file = file;
    this.mavenId = mavenId;
    this.parentId = parentId;
  }

  public VirtualFile getFile() {
    return file;
  }

  public MavenId getMavenId() {
    return mavenId;
  }

  public MavenId getParentId() {
    return parentId;
  }

  public List<MavenArtifactNode> getDependencyTree() {
    return dependencyTree;
  }
}
