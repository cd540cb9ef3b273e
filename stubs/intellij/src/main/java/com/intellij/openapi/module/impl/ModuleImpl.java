// Stand-in for the IntelliJ platform's module: a name, a content root, module services, state in <root>/<name>.iml.
package com.intellij.openapi.module.impl;

import com.intellij.configurationStore.StateStore;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.serviceContainer.ComponentManagerImpl;

import java.nio.file.Path;
import java.util.Map;

public class ModuleImpl extends ComponentManagerImpl implements Module {
  private final String name;
  private final Project project;
  private final Path root;
  private final StateStore stateStore;
  private final ModuleRootManager rootManager;

  public ModuleImpl(Map<String, String> registrations, String name, Project project, Path root) {
    super(registrations);
    this.name = name;
    this.project = project;
    this.root = root;
    // The module file always lies in the content root and is named after the module. The platform
    // keeps the .iml path separate from the content roots.
    Path moduleFile = root.resolve(name + ".iml");
    this.stateStore = new StateStore("module", moduleFile, Map.of(StoragePathMacros.MODULE_FILE, moduleFile));
    this.rootManager = new ModuleRootManager(this);
  }

  public Path getRoot() {
    return root;
  }

  public ModuleRootManager getRootManager() {
    return rootManager;
  }

  @Override
  protected Service.Level getLevel() {
    return null;
  }

  @Override
  public StateStore getStateStore() {
    return stateStore;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public String toString() {
    return "Module " + name;
  }
}
