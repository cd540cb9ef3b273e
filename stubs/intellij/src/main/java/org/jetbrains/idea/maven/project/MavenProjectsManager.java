// Stand-in for the Maven plug-in's MavenProjectsManager: the Maven projects of the IDE project, one per module with a pom.xml, read again on a forced update.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.idea.maven.model.MavenArtifact;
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

  /** Reads the projects' pom.xml files again (on a pooled thread): their modules get new Maven projects and Maven libraries. */
  public AsyncPromise<Void> forceUpdateProjects(Collection<MavenProject> projects) {
    AsyncPromise<Void> promise = new AsyncPromise<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      for (MavenProject project : projects) {
        Module module = null;
        synchronized (this) {
          for (Map.Entry<Module, MavenProject> entry : byModule.entrySet()) {
            module = entry.getValue().getFile().equals(project.getFile()) ? entry.getKey() : module;
          }
        }
        if (module != null) {
          ModuleRootManager roots = ModuleRootManager.getInstance(module);
          for (OrderEntry entry : roots.getOrderEntries()) {
            if (MavenArtifact.isMavenLibrary(entry.getPresentableName())) {
              roots.removeOrderEntry(entry);
            }
          }
          MavenProjectReader.read((ModuleImpl) module, project.getFile().toNioPath());
        }
      }
      promise.setResult(null);
    });
    return promise;
  }
}
