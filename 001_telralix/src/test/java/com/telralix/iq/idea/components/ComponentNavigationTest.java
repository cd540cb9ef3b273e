package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.components.node.NodeComponent;
import com.telralix.iq.idea.components.python.PythonComponent;
import com.telralix.iq.idea.util.UserInteraction;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.iq.idea.components.TestProjects.analyzed;
import static com.telralix.iq.idea.components.TestProjects.find;
import static com.telralix.iq.idea.components.TestProjects.mavenComponent;
import static com.telralix.iq.idea.components.TestProjects.open;
import static com.telralix.iq.idea.components.TestProjects.panel;
import static com.telralix.iq.idea.components.TestProjects.pom;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ComponentNavigationTest
{
  @TempDir
  Path temp;

  @AfterEach
  void stop() {
    Main.stopApplication();
    System.clearProperty("maven.repo.local");
  }

  @Test
  void listsTheModulesUsingTheComponentAndGoesToTheDependency() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("project"));
    Files.writeString(folder.resolve("pom.xml"), "<project><modules><module>a</module><module>b</module></modules></project>");
    String dependency = "<dependency><groupId>commons-io</groupId><artifactId>commons-io</artifactId><version>2.6</version></dependency>";
    for (String module : new String[]{"b", "a"}) {
      Files.writeString(Files.createDirectories(folder.resolve(module)).resolve("pom.xml"), pom(module, dependency));
    }
    String packageJson = "{\"devDependencies\": {\"lodash\": \"^4.17.0\"}}";
    Files.writeString(folder.resolve("package.json"), packageJson);
    Files.writeString(folder.resolve("requirements.txt"), "flask==2.0\nrequests==2.25.0\n");
    Project project = open(temp, folder);
    TableView<?> table = find(panel(project), TableView.class);
    analyzed(project, mavenComponent(project, temp, folder.resolve("b"), "commons-io", ThreatLevel.CRITICAL),
        mavenComponent(project, temp, folder.resolve("a"), "commons-io", ThreatLevel.CRITICAL));

    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
    ActionManager actions = ActionManager.getInstance();
    actions.tryToExecute(actions.getAction("NexusIQ.FindComponentUsages"), null, table, "ComponentPanel", true).get();
    SwingUtilities.invokeAndWait(() -> {
      JWindow popup = (JWindow) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JWindow && w.isVisible()).findFirst().get();
      JList<?> modules = find(popup.getContentPane(), JList.class);
      assertEquals("a", ((Component) modules.getModel().getElementAt(0)).getModule().getName());
      modules.setSelectedIndex(1);
      modules.dispatchEvent(new MouseEvent(modules, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    });
    SwingUtilities.invokeAndWait(() -> {
      Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      assertEquals(folder.resolve("b/pom.xml").toString(), editor.getVirtualFile().getPath());
      assertEquals(pom("b", dependency).indexOf("<dependency>"), editor.getCaretModel().getOffset());

      NodeComponent lodash = new NodeComponent("lodash", "4.17.15", null, ComponentScope.DEVELOPMENT, "/n/lodash");
      lodash.setModule(ModuleManager.getInstance(project).findModuleByName("project"));
      lodash.getNavigatable().navigate(true);
      editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      assertEquals("package.json", editor.getVirtualFile().getName());
      assertEquals(packageJson.indexOf("\"lodash\""), editor.getCaretModel().getOffset());

      PythonComponent requests = new PythonComponent("requests", "2.25.0", null, ComponentScope.PYTHON_ALL, "/p/requests");
      requests.setModule(lodash.getModule());
      requests.getNavigatable().navigate(true);
      editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      assertEquals("requirements.txt", editor.getVirtualFile().getName());
      assertEquals("flask==2.0\n".length(), editor.getCaretModel().getOffset());
    });
    assertEquals(1, ComponentAnalysisManager.getInstance(project).getUserInteractionCountMap()
        .get(UserInteraction.NAVIGATION_PERFORMED).get());
  }

  @Test
  void opensTheDependencysPomFromTheLocalRepository() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("project"));
    Files.writeString(folder.resolve("pom.xml"), pom("app", ""));
    Path repositoryPom = Files.createDirectories(temp.resolve("m2/commons-io/commons-io/2.6")).resolve("commons-io-2.6.pom");
    Files.writeString(repositoryPom, "<project/>");
    System.setProperty("maven.repo.local", temp.resolve("m2").toString());
    Project project = open(temp, folder);
    TableView<?> table = find(panel(project), TableView.class);
    analyzed(project, mavenComponent(project, temp, folder, "commons-io", ThreatLevel.CRITICAL));

    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
    ActionManager actions = ActionManager.getInstance();
    actions.tryToExecute(actions.getAction("NexusIQ.OpenMavenPom"), null, table, "ComponentPanel", true).get();
    SwingUtilities.invokeAndWait(() -> assertEquals(repositoryPom.toString(),
        FileEditorManager.getInstance(project).getSelectedTextEditor().getVirtualFile().getPath()));
  }
}
