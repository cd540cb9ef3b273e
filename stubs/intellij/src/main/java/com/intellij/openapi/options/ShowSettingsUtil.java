// Stand-in for the IntelliJ platform's ShowSettingsUtil: the Settings dialog (registered configurables with OK/Apply/Cancel) and the Project Structure dialog (modules, their dependencies and the pages of the registered module configuration editor providers).
package com.intellij.openapi.options;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationEditorProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /** The project and application configurables plugin.xml registers, created for the project. */
  public List<Configurable> createConfigurables(Project project) {
    List<Configurable> result = new ArrayList<>();
    for (String ep : new String[]{"com.intellij.projectConfigurable", "com.intellij.applicationConfigurable"}) {
      for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions(ep)) {
        // Only the instance attribute is read. A configurable registered through a provider
        // attribute is skipped here, whereas the platform builds those too.
        Class<?> type = PluginManagerCore.loadClass(extension, extension.attribute("instance"));
        if (type != null) {
          result.add((Configurable) create(type, project));
        }
      }
    }
    return result;
  }

  private static Object create(Class<?> type, Project project) {
    try {
      try {
        return type.getConstructor(Project.class).newInstance(project);
      }
      catch (NoSuchMethodException e) {
        return type.getConstructor().newInstance();
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + type.getName(), e);
    }
  }

  public void showSettingsDialog(Project project, String nameToSelect) {
    List<Configurable> configurables = createConfigurables(project);
    JDialog dialog = new JDialog((java.awt.Frame) null, "Settings", true);
    JTabbedPane pages = new JTabbedPane();
    for (Configurable configurable : configurables) {
      pages.addTab(configurable.getDisplayName(), configurable.createComponent());
      configurable.reset();
      if (configurable.getDisplayName().equals(nameToSelect)) {
        pages.setSelectedIndex(pages.getTabCount() - 1);
      }
    }
    if (configurables.isEmpty()) {
      pages.addTab("Settings", new JLabel("No settings pages are registered."));
    }
    JButton ok = new JButton("OK");
    // Apply stays enabled even when no page is modified, unlike the platform's dialog, which
    // enables it only when there are changes.
    JButton apply = new JButton("Apply");
    JButton cancel = new JButton("Cancel");
    apply.addActionListener(e -> apply(configurables, dialog));
    ok.addActionListener(e -> {
      if (apply(configurables, dialog)) {
        dialog.dispose();
      }
    });
    cancel.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    buttons.add(apply);
    dialog.add(pages, BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    dialog.pack();
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
    configurables.forEach(Configurable::disposeUIResources);
  }

  private static boolean apply(List<? extends Configurable> configurables, JDialog dialog) {
    for (Configurable configurable : configurables) {
      try {
        if (configurable.isModified()) {
          configurable.apply();
        }
      }
      catch (ConfigurationException e) {
        JOptionPane.showMessageDialog(dialog, e.getMessage(), configurable.getDisplayName(), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /** The pages the registered module configuration editor providers make for the module. */
  public List<ModuleConfigurationEditor> createModuleEditors(Module module) {
    List<ModuleConfigurationEditor> result = new ArrayList<>();
    for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions("com.intellij.moduleConfigurationEditorProvider")) {
      Class<?> type = PluginManagerCore.loadClass(extension, extension.attribute("implementation"));
      if (type != null) {
        result.addAll(List.of(((ModuleConfigurationEditorProvider) create(type, module.getProject())).createEditors(() -> () -> module)));
      }
    }
    return result;
  }

  public void showProjectStructure(Project project, Module selected) {
    showProjectStructure(project, selected, null);
  }

  /** Project Structure: the project's modules, the selected one's dependencies (the entry chosen) and pages, OK/Apply/Cancel. */
  public void showProjectStructure(Project project, Module selected, OrderEntry entry) {
    Map<Module, List<ModuleConfigurationEditor>> editors = new LinkedHashMap<>();
    JList<Module> modules = new JList<>(ModuleManager.getInstance(project).getModules());
    JTabbedPane pages = new JTabbedPane();
    modules.addListSelectionListener(e -> {
      pages.removeAll();
      Module module = modules.getSelectedValue();
      if (module != null) {
        // Dependencies are only listed by name here. They cannot be added, removed or reordered as
        // in the platform's dialog.
        JList<String> dependencies = new JList<>(Arrays.stream(ModuleRootManager.getInstance(module).getOrderEntries())
            .map(OrderEntry::getPresentableName).toArray(String[]::new));
        dependencies.setSelectedValue(entry == null ? null : entry.getPresentableName(), true);
        pages.addTab("Dependencies", new JScrollPane(dependencies));
        for (ModuleConfigurationEditor editor : editors.computeIfAbsent(module, m -> {
          List<ModuleConfigurationEditor> created = createModuleEditors(m);
          created.forEach(c -> {
            c.createComponent();
            c.reset();
          });
          return created;
        })) {
          pages.addTab(editor.getDisplayName(), editor.createComponent());
        }
      }
    });
    modules.setSelectedValue(selected, true);
    if (modules.isSelectionEmpty()) {
      modules.setSelectedIndex(0);
    }
    JDialog dialog = new JDialog((java.awt.Frame) null, "Project Structure", true);
    JButton ok = new JButton("OK");
    JButton apply = new JButton("Apply");
    JButton cancel = new JButton("Cancel");
    apply.addActionListener(e -> apply(editors.values().stream().flatMap(List::stream).toList(), dialog));
    ok.addActionListener(e -> {
      if (apply(editors.values().stream().flatMap(List::stream).toList(), dialog)) {
        dialog.dispose();
      }
    });
    cancel.addActionListener(e -> dialog.dispose());
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(ok);
    buttons.add(cancel);
    buttons.add(apply);
    dialog.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(modules), pages), BorderLayout.CENTER);
    dialog.add(buttons, BorderLayout.SOUTH);
    dialog.setSize(700, 500);
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
    editors.values().forEach(list -> list.forEach(Configurable::disposeUIResources));
  }
}
