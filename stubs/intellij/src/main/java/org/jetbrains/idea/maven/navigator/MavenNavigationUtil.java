// Stand-in for the Maven plug-in's MavenNavigationUtil: navigation to a pom.xml, to a dependency in it, and to an artifact's POM in the local repository.
package org.jetbrains.idea.maven.navigator;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.idea.maven.dom.MavenDomUtil;
import org.jetbrains.idea.maven.dom.model.MavenDomDependency;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;

public final class MavenNavigationUtil {
  private MavenNavigationUtil() {
  }

  public static Navigatable createNavigatableForPom(Project project, VirtualFile pom) {
    return PsiNavigationSupport.getInstance().createNavigatable(project, pom, 0);
  }

  /** The dependency's tag in the POM (its dependencies, else its dependencyManagement), or the POM's start. */
  public static Navigatable createNavigatableForDependency(Project project, VirtualFile pom, MavenArtifact artifact) {
    MavenDomProjectModel model = MavenDomUtil.getMavenDomProjectModel(project, pom);
    if (model != null) {
      List<MavenDomDependency> dependencies = new ArrayList<>(model.getDependencies().getDependencies());
      dependencies.addAll(model.getDependencyManagement().getDependencies().getDependencies());
      for (MavenDomDependency dependency : dependencies) {
        if (artifact.getGroupId().equals(dependency.getGroupId().getStringValue())
            && artifact.getArtifactId().equals(dependency.getArtifactId().getStringValue())) {
          return PsiNavigationSupport.getInstance().createNavigatable(project, pom, dependency.getXmlTag().getTextOffset());
        }
      }
    }
    return createNavigatableForPom(project, pom);
  }

  /** The artifact's POM in the local repository (~/.m2/repository, or maven.repo.local). */
  public static VirtualFile getArtifactFile(Project project, MavenId id) {
    Path repository = Path.of(System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"));
    Path pom = repository.resolve(id.getGroupId().replace('.', '/')).resolve(id.getArtifactId()).resolve(id.getVersion())
        .resolve(id.getArtifactId() + "-" + id.getVersion() + ".pom");
    return LocalFileSystem.getInstance().findFileByNioFile(pom);
  }
}
