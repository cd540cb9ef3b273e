// Stand-in for the IntelliJ platform's ToolWindowManager: the project's tool windows, one per toolWindow registration whose factory loads.
package com.intellij.openapi.wm;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class ToolWindowManager {
  private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();
  private final Project project;

  public ToolWindowManager(Project project) {
    this.project = project;
  }

  public static ToolWindowManager getInstance(Project project) {
    return project.getService(ToolWindowManager.class);
  }

  /** Creates the registered tool windows (their factories' init runs, contents wait until first shown). */
  public synchronized void registerToolWindows() {
    // This runs only when called, while the IntelliJ platform registers these tool windows itself
    // when a project opens.
    for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions("com.intellij.toolWindow")) {
      Class<?> factoryClass = PluginManagerCore.loadClass(extension, extension.attribute("factoryClass"));
      if (factoryClass == null || toolWindows.containsKey(extension.attribute("id"))) {
        continue;
      }
      try {
        var constructor = factoryClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        ToolWindowFactory factory = (ToolWindowFactory) constructor.newInstance();
        if (!factory.shouldBeAvailable(project)) {
          continue;
        }
        String anchor = extension.attribute("anchor");
        ToolWindow toolWindow = new ToolWindow(extension.attribute("id"),
            ToolWindowAnchor.fromText(anchor == null ? "left" : anchor), project, factory);
        if (extension.attribute("icon") != null) {
          toolWindow.setIcon(ActionManager.icon(extension.attribute("icon"), extension.plugin().getPluginClassLoader()));
        }
        toolWindows.put(toolWindow.getId(), toolWindow);
        factory.init(toolWindow);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create tool window factory " + factoryClass.getName(), e);
      }
    }
  }

  public synchronized ToolWindow getToolWindow(String id) {
    return toolWindows.get(id);
  }

  public synchronized List<ToolWindow> getToolWindows() {
    return List.copyOf(toolWindows.values());
  }
}
