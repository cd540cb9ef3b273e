// Stand-in for the Maven plug-in's MavenProjectsManager: the Maven projects of the IDE project, one per module with a pom.xml.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.idea.maven.model.MavenId;

@Service(Service.Level.PROJECT)
public final class MavenProjectsManager {
  private final Map<Module, MavenProject> byModule = new HashMap<>();

  public static MavenProjectsManager getInstance(Project project) {
    return project.getService(MavenProjectsManager.class);
  }

  /** The launcher records the Maven project of each module it reads from a pom.xml. */
  public synchronized void addProject(Module module, MavenProject mavenProject) {
    byModule.put(module, mavenProject);
  }

  public synchronized boolean isMavenizedModule(Module module) {
    return byModule.containsKey(module);
  }

  public synchronized MavenProject findProject(Module module) {
    return byModule.get(module);
  }

  public synchronized MavenProject findProject(MavenId id) {
    for (MavenProject project : byModule.values()) {
      if (project.getMavenId().equals(id)) {
        return project;
      }
    }
    return null;
  }

  public synchronized MavenProject findRootProject(MavenProject project) {
    MavenProject root = project;
    for (MavenProject parent = findProject(root.getParentId() == null ? new MavenId(null, null, null) : root.getParentId());
         parent != null; parent = parent.getParentId() == null ? null : findProject(parent.getParentId())) {
      root = parent;
    }
    return root;
  }

  public AsyncPromise<Void> forceUpdateProjects(Collection<MavenProject> projects) {
    AsyncPromise<Void> promise = new AsyncPromise<>();
    promise.setResult(null);
    return promise;
  }
}
