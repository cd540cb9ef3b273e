// Stand-in for the IntelliJ platform's ModuleManager: the modules the launcher found in the project folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;

public class ModuleManager {
  private final Project project;

  private ModuleManager(Project project) {
    this.project = project;
  }

  public static ModuleManager getInstance(Project project) {
    return new ModuleManager(project);
  }

  public Module[] getModules() {
    return ((ProjectImpl) project).getModuleList().toArray(new Module[0]);
  }

  public Module findModuleByName(String name) {
    for (Module module : getModules()) {
      if (module.getName().equals(name)) {
        return module;
      }
    }
    return null;
  }
}
