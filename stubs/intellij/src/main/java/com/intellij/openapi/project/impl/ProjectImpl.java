// Stand-in for the IntelliJ platform's project: a folder, its project services, state in <folder>/.idea, its modules.
package com.intellij.openapi.project.impl;

import com.intellij.configurationStore.StateStore;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.serviceContainer.ComponentManagerImpl;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectImpl extends ComponentManagerImpl implements Project {
  private final Path basePath;
  private final StateStore stateStore;
  private final List<Module> modules = new ArrayList<>();
  private volatile boolean open = true;

  public ProjectImpl(Map<String, String> registrations, Path basePath) {
    super(registrations);
    this.basePath = basePath.toAbsolutePath().normalize();
    Path ideaDir = this.basePath.resolve(".idea");
    this.stateStore = new StateStore("project", ideaDir.resolve("misc.xml"),
        Map.of("$PROJECT_CONFIG_DIR$", ideaDir, "$PROJECT_FILE$", ideaDir, "$WORKSPACE_FILE$", ideaDir));
  }

  public List<Module> getModuleList() {
    return modules;
  }

  public void addModule(Module module) {
    modules.add(module);
    Disposer.register(this, module);
  }

  @Override
  protected Service.Level getLevel() {
    return Service.Level.PROJECT;
  }

  @Override
  public StateStore getStateStore() {
    return stateStore;
  }

  @Override
  public String getName() {
    // The name is always the folder's name in this stub; the platform can also take a project name
    // stored in .idea/.name.
    return basePath.getFileName() == null ? basePath.toString() : basePath.getFileName().toString();
  }

  @Override
  public String getBasePath() {
    return basePath.toString();
  }

  @Override
  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByNioFile(basePath);
  }

  @Override
  public boolean isOpen() {
    return open;
  }

  @Override
  public void save() {
    saveServices();
    for (Module module : modules) {
      ((ComponentManagerImpl) module).saveServices();
    }
  }

  @Override
  public void dispose() {
    open = false;
    ProjectManager.getInstance().projectClosed(this);
    super.dispose();
  }

  @Override
  public String toString() {
    return "Project " + getName() + " (" + basePath + ")";
  }
}
