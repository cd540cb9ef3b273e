/*
 * Exercises the IQ page of the module settings. The page must list the applications the server
 * returns and store a chosen application in the module file. It must also keep an existing choice
 * when OK is pressed without changes. openModule starts the IqServerStandIn and the application
 * with credentials, opens an empty project and returns its first module. okUntouched plays one
 * round of the page the way a dialog would: create the component, reset it, and apply only if it
 * reports a change.
 */
package com.telralix.iq.idea.config;

import com.intellij.idea.Main;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModuleSettingsTest
{
  @TempDir
  Path temp;

  private final IqServerStandIn server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));

  ModuleSettingsTest() throws Exception {
  }

  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
  }

  private Module openModule() throws Exception {
    server.start(0);
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Main.startApplication();
    ApplicationSettings.Configuration configuration = new ApplicationSettings.Configuration();
    configuration.setIqServerUrl("http://localhost:" + server.getPort());
    configuration.setUsername("developer");
    configuration.setPassword("dev-pass");
    ApplicationSettings.getInstance().setConfiguration(configuration);
    Project project = Main.openProject(Files.createDirectories(temp.resolve("project")));
    // An empty folder opened as a project is expected to have one module, taken at index 0.
    return ModuleManager.getInstance(project).getModules()[0];
  }

  @Test
  void modulePageListsTheServersApplicationsAndKeepsTheChoiceInTheModule() throws Exception {
    Module module = openModule();
    Project project = module.getProject();
    Path folder = temp.resolve("project");

    // The first module editor must be the IQ page.
    List<ModuleConfigurationEditor> editors = ShowSettingsUtil.getInstance().createModuleEditors(module);
    SwingUtilities.invokeAndWait(() -> {
      assertEquals("IQ", editors.get(0).getDisplayName());
      // The combo box must be a direct child of the page, since find does not search nested
      // containers.
      ComboBox<?> applications = find((Container) editors.get(0).createComponent());
      // reset fills the page from the stored settings; the list is counted only after it.
      editors.get(0).reset();
      assertEquals(2, applications.getItemCount());
      // Selects by public id rather than index, so the order of the two applications does not
      // matter.
      for (int i = 0; i < applications.getItemCount(); i++) {
        if (((ApplicationSummary) applications.getItemAt(i)).getPublicId().equals("web-portal")) {
          applications.setSelectedIndex(i);
        }
      }
      // A selection that differs from the stored one must mark the page modified.
      assertTrue(editors.get(0).isModified());
    });
    // apply runs after the Swing work above has completed.
    editors.get(0).apply();
    // Closing the project writes the module's .iml file, where the chosen id must appear.
    Main.closeProject(project);
    assertTrue(Files.readString(folder.resolve("project.iml")).contains("web-portal"));
  }

  @Test
  void okWithoutAChoiceKeepsTheModulesApplication() throws Exception {
    Module module = openModule();
    // Only the project-level id is set; the module has no id of its own yet.
    ProjectSettings.Configuration project = new ProjectSettings.Configuration();
    project.setApplicationId("web-portal");
    ProjectSettings.getInstance(module.getProject()).setConfiguration(project);
    // Pressing OK twice on an untouched page must leave the module reporting web-portal.
    for (int i = 0; i < 2; i++) {
      okUntouched(module);
    }
    assertEquals("web-portal", ModuleSettings.getInstance(module).getApplicationId());

    ModuleSettings.Configuration own = new ModuleSettings.Configuration();
    own.setApplicationId("sandbox-application");
    ModuleSettings.getInstance(module).setConfiguration(own);
    // With the server stopped the page cannot list applications, yet OK must still keep the
    // module's own choice.
    server.stop();
    okUntouched(module);
    assertEquals("sandbox-application", ModuleSettings.getInstance(module).getApplicationId());
  }

  /** Opens the module page and presses OK. */
  private static void okUntouched(Module module) throws Exception {
    ModuleConfigurationEditor editor = ShowSettingsUtil.getInstance().createModuleEditors(module).get(0);
    SwingUtilities.invokeAndWait(() -> {
      editor.createComponent();
      editor.reset();
    });
    // Applies only when the page reports a change, as a dialog's OK would; a page that reset left
    // modified is where a stored choice could be overwritten.
    if (editor.isModified()) {
      editor.apply();
    }
  }

  /**
   * Looks only at the container's direct children and returns the first ComboBox, or null if no
   * child is one.
   */
  private static ComboBox<?> find(Container container) {
    for (java.awt.Component child : container.getComponents()) {
      if (child instanceof ComboBox) {
        return (ComboBox<?>) child;
      }
    }
    return null;
  }
}
