// Stand-in for the IntelliJ platform's ShowSettingsUtil: the Settings dialog (registered configurables with OK/Apply/Cancel) and the Project Structure dialog.
package com.intellij.openapi.options;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
    dialog.setSize(700, 500);
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
    configurables.forEach(Configurable::disposeUIResources);
  }

  private static boolean apply(List<Configurable> configurables, JDialog dialog) {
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

  /** Project Structure: the project's modules (module editors are not shown yet). */
  public void showProjectStructure(Project project, Module selected) {
    StringBuilder text = new StringBuilder("<html><b>Modules</b><br>");
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      text.append(module == selected ? "&gt; " : "").append(module.getName()).append("<br>");
    }
    JOptionPane.showMessageDialog(null, new JLabel(text.toString()), "Project Structure", JOptionPane.PLAIN_MESSAGE);
  }
}
