// Stand-in for the IntelliJ platform's ProjectSettingsService: opens the Project Structure dialog at a module (and a dependency of it).
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEntry;

public class ProjectSettingsService {
  private final Project project;

  private ProjectSettingsService(Project project) {
    this.project = project;
  }

  public static ProjectSettingsService getInstance(Project project) {
    // Each call makes a new instance in this stub, while the platform returns the project's single
    // service.
    return new ProjectSettingsService(project);
  }

  public void openModuleSettings(Module module) {
    ShowSettingsUtil.getInstance().showProjectStructure(project, module);
  }

  public void openModuleLibrarySettings(Module module) {
    openModuleSettings(module);
  }

  public void openModuleDependenciesSettings(Module module, OrderEntry orderEntry) {
    ShowSettingsUtil.getInstance().showProjectStructure(project, module, orderEntry);
  }
}
