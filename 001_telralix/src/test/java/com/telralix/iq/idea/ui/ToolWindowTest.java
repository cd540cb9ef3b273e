/*
 * Checks the tool window's single content. A new project without an application id shows an
 * UnconfiguredPanel. Once the project settings get an application id on the event thread, a
 * ComponentsPanel takes its place, and the content count stays at one.
 */
package com.telralix.iq.idea.ui;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.ContentManager;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.config.UnconfiguredPanel;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

class ToolWindowTest
{
  @TempDir
  Path temp;

  @AfterEach
  void stop() {
    Main.stopApplication();
  }

  @Test
  void showsSetupUntilTheProjectHasAnApplication() throws Exception {
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Project project = Main.openProject(Files.createDirectories(temp.resolve("project")));

    SwingUtilities.invokeAndWait(() -> {
      ContentManager contents = ToolWindowManager.getInstance(project).getToolWindow("Nexus IQ").getContentManager();
      assertInstanceOf(UnconfiguredPanel.class, contents.getContent(0).getComponent());

      ProjectSettings.Configuration configuration = new ProjectSettings.Configuration();
      configuration.setApplicationId("sandbox-application");
      ProjectSettings.getInstance(project).setConfiguration(configuration);
      // The panel is replaced, not added next to the setup panel.
      assertEquals(1, contents.getContentCount());
      assertInstanceOf(ComponentsPanel.class, contents.getContent(0).getComponent());
    });
  }
}
