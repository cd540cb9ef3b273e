// Stand-in for the IntelliJ platform's ProjectManager: the projects the launcher has open.
package com.intellij.openapi.project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();

  /**
   * Holds only projects passed to projectOpened; IntelliJ tracks open projects itself.
   */
  private final List<Project> open = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project[] getOpenProjects() {
    return open.toArray(new Project[0]);
  }

  public void projectOpened(Project project) {
    open.add(project);
  }

  public void projectClosed(Project project) {
    open.remove(project);
  }
}
