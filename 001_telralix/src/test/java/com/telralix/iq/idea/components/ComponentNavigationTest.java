/*
 * Tests navigation from the components table. The first test covers the find-usages popup listing
 * the modules that use a component, the jump to the dependency in the chosen module's POM, and
 * direct navigation to npm and PyPI declarations. The second covers opening a dependency's POM
 * from the local Maven repository. Each test starts the IQ server through TestProjects.server.
 * Afterwards the application and server are stopped and maven.repo.local is cleared, so the
 * property does not leak into later tests.
 */
package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.ui.ComponentsPanel;
import com.telralix.iq.idea.util.UserInteraction;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JList;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.iq.idea.components.TestProjects.find;
import static com.telralix.iq.idea.components.TestProjects.open;
import static com.telralix.iq.idea.components.TestProjects.panel;
import static com.telralix.iq.idea.components.TestProjects.pom;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ComponentNavigationTest
{
  /**
   * Written into each module POM; navigation must put the caret at this snippet's "<dependency>".
   */
  private static final String COMMONS_IO =
      "<dependency><groupId>commons-io</groupId><artifactId>commons-io</artifactId><version>2.6</version></dependency>";

  @TempDir
  Path temp;

  private IqServerStandIn server;

  @BeforeEach
  void start() throws Exception {
    server = TestProjects.server(temp);
  }

  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
    // Cleared because opensTheDependencysPomFromTheLocalRepository sets it for the whole JVM.
    System.clearProperty("maven.repo.local");
  }

  @Test
  void listsTheModulesUsingTheComponentAndGoesToTheDependency() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("project"));
    Files.writeString(folder.resolve("pom.xml"), "<project><modules><module>a</module><module>b</module></modules></project>");
    // The module folders are created b first while the root POM declares a first; the popup
    // assertion expects module a at index 0.
    for (String module : new String[]{"b", "a"}) {
      Files.writeString(Files.createDirectories(folder.resolve(module)).resolve("pom.xml"), pom(module, COMMONS_IO));
    }
    // lodash appears only in devDependencies, and the node_modules copy supplies installed version
    // 4.17.15.
    String packageJson = "{\"devDependencies\": {\"lodash\": \"^4.17.0\"}}";
    Files.writeString(folder.resolve("package.json"), packageJson);
    Files.writeString(Files.createDirectories(folder.resolve("node_modules/lodash")).resolve("package.json"),
        "{\"name\": \"lodash\", \"version\": \"4.17.15\"}");
    Files.writeString(folder.resolve("requirements.txt"), "flask==2.0\nrequests>=2.25.0\n");
    Path venv = temp.resolve("venv");
    // Creates a virtual environment without pip, using python3 from the PATH, so the test needs a
    // Python 3 installation.
    AnalysisFixture.run(temp, "python3", "-m", "venv", "--without-pip", venv.toString());
    // Takes the first entry under the environment's lib folder and writes a requests 2.25.0
    // dist-info METADATA into its site-packages.
    try (var lib = Files.list(venv.resolve("lib"))) {
      Files.writeString(Files.createDirectories(lib.findFirst().get().resolve("site-packages/requests-2.25.0.dist-info"))
          .resolve("METADATA"), "Metadata-Version: 2.1\nName: requests\nVersion: 2.25.0\n");
    }
    // Registers the environment as a Python SDK named venv in the IDE's jdk table under
    // temp/config. project.iml points the module at that SDK by name, so both names must match.
    Files.writeString(Files.createDirectories(temp.resolve("config/options")).resolve("jdk.table.xml"), "<application><jdk>"
        + "<name value=\"venv\"/><type value=\"Python SDK\"/><homePath value=\"" + venv.resolve("bin/python") + "\"/></jdk></application>");
    Files.writeString(folder.resolve("project.iml"), "<module><component name=\"NewModuleRootManager\">"
        + "<orderEntry type=\"jdk\" jdkName=\"venv\" jdkType=\"Python SDK\"/></component></module>");
    Project project = open(temp, folder);
    ComponentsPanel panel = panel(project);
    TableView<?> table = find(panel, TableView.class);

    // Selection happens on the event dispatch thread. Every row named commons-io is selected.
    SwingUtilities.invokeAndWait(() -> {
      for (int row = 0; row < table.getRowCount(); row++) {
        if (((Component) table.getRow(row)).getName().equals("commons-io")) {
          table.setRowSelectionInterval(row, row);
        }
      }
    });
    ActionManager actions = ActionManager.getInstance();
    // Runs the action with the table as context component and "ComponentPanel" as place. get()
    // waits for it to finish before the popup is looked up.
    actions.tryToExecute(actions.getAction("NexusIQ.FindComponentUsages"), null, table, "ComponentPanel", true).get();
    SwingUtilities.invokeAndWait(() -> {
      // The popup is taken as the first visible JWindow; another visible JWindow would be picked
      // up instead.
      JWindow popup = (JWindow) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JWindow && w.isVisible()).findFirst().get();
      JList<?> modules = find(popup.getContentPane(), JList.class);
      assertEquals("a", ((Component) modules.getModel().getElementAt(0)).getModule().getName());
      // Selects the second entry, module b, then dispatches a single click to navigate there.
      modules.setSelectedIndex(1);
      modules.dispatchEvent(new MouseEvent(modules, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    });
    SwingUtilities.invokeAndWait(() -> {
      Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      assertEquals(folder.resolve("b/pom.xml").toString(), editor.getVirtualFile().getPath());
      // The expected caret offset is computed from the same pom() text, at the start of its
      // "<dependency>" element.
      assertEquals(pom("b", COMMONS_IO).indexOf("<dependency>"), editor.getCaretModel().getOffset());

      // locateComponent finds a row by format and name; navigate(true) asks for focus, so the
      // selected editor changes.
      panel.locateComponent("npm", "lodash").get().getNavigatable().navigate(true);
      editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      assertEquals("package.json", editor.getVirtualFile().getName());
      // The caret must sit at the quoted lodash key in the root package.json.
      assertEquals(packageJson.indexOf("\"lodash\""), editor.getCaretModel().getOffset());

      panel.locateComponent("pypi", "requests").get().getNavigatable().navigate(true);
      editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
      assertEquals("requirements.txt", editor.getVirtualFile().getName());
      // requests is declared on the second line, so the expected offset is
      // "flask==2.0\n".length(), which is 11.
      assertEquals("flask==2.0\n".length(), editor.getCaretModel().getOffset());
    });
    // After the three navigations above, exactly one NAVIGATION_PERFORMED interaction must be
    // recorded.
    assertEquals(1, ComponentAnalysisManager.getInstance(project).getUserInteractionCountMap()
        .get(UserInteraction.NAVIGATION_PERFORMED).get());
  }

  @Test
  void opensTheDependencysPomFromTheLocalRepository() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("project"));
    Files.writeString(folder.resolve("pom.xml"), pom("app", COMMONS_IO));
    // Follows the local repository layout group/artifact/version/artifact-version.pom for
    // commons-io 2.6.
    Path repositoryPom = Files.createDirectories(temp.resolve("m2/commons-io/commons-io/2.6")).resolve("commons-io-2.6.pom");
    Files.writeString(repositoryPom, "<project><artifactId>commons-io</artifactId></project>");
    // Points Maven's local repository at the temp folder; it must be set before the project is
    // opened.
    System.setProperty("maven.repo.local", temp.resolve("m2").toString());
    Project project = open(temp, folder);
    TableView<?> table = find(panel(project), TableView.class);

    // Selects row 0; the POM declares only commons-io.
    SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
    ActionManager actions = ActionManager.getInstance();
    // The action must open the repository POM, not the project's pom.xml, in the editor.
    actions.tryToExecute(actions.getAction("IQ.OpenMavenPom"), null, table, "ComponentPanel", true).get();
    SwingUtilities.invokeAndWait(() -> assertEquals(repositoryPom.toString(),
        FileEditorManager.getInstance(project).getSelectedTextEditor().getVirtualFile().getPath()));
  }
}
