/*
 * Checks that inspections of pom.xml and package.json flag dependencies with policy threats only
 * once an analysis has run. It also checks that the link in a warning selects the matching row of
 * the components panel. The project has two Maven dependencies plus one npm dependency and one npm
 * dev dependency. Inspecting the pom before the panel exists must find nothing. Opening the panel
 * waits for the analysis, after which each file yields exactly one problem, anchored on the
 * flagged element. Finally, link handling on the Swing thread moves the panel's table selection to
 * the named component.
 */
package com.telralix.iq.idea.components;

import com.intellij.codeInsight.highlighting.TooltipLinkHandlerEP;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.idea.Main;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.ui.ComponentsPanel;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.iq.idea.components.TestProjects.find;
import static com.telralix.iq.idea.components.TestProjects.open;
import static com.telralix.iq.idea.components.TestProjects.panel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PolicyWarningsTest
{
  @TempDir
  Path temp;

  private IqServerStandIn server;

  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
  }

  @Test
  void warnsOfPolicyThreatsInPomAndPackageJsonAndLinksToTheComponent() throws Exception {
    server = TestProjects.server(temp);
    Path folder = Files.createDirectories(temp.resolve("project"));
    Files.writeString(folder.resolve("pom.xml"), TestProjects.pom("app", "<dependency><groupId>commons-io</groupId>"
        + "<artifactId>commons-io</artifactId><version>2.6</version></dependency>"
        + "<dependency><groupId>org.apache.logging.log4j</groupId><artifactId>log4j-core</artifactId>"
        + "<version>2.17.1</version></dependency>"));
    Files.writeString(folder.resolve("package.json"),
        "{\"name\": \"app\", \"dependencies\": {\"lodash\": \"^4.17.0\"}, \"devDependencies\": {\"left-pad\": \"1.0.0\"}}");
    // Writes an installed lodash manifest by hand at 4.17.15, so the analysis sees a resolved
    // version for the ^4.17.0 range without running a package manager.
    Files.writeString(Files.createDirectories(folder.resolve("node_modules/lodash")).resolve("package.json"),
        "{\"name\": \"lodash\", \"version\": \"4.17.15\"}");
    Project project = open(temp, folder);
    VirtualFile pom = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("pom.xml"));
    VirtualFile packageJson = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("package.json"));
    // No analysis has run yet, so there are no results to warn about.
    assertEquals(List.of(), InspectionEngine.inspect(project, pom));

    ComponentsPanel panel = panel(project);

    // Of the two Maven dependencies only commons-io is reported, and the warning sits on its
    // artifactId element.
    List<ProblemDescriptor> problems = InspectionEngine.inspect(project, pom);
    assertEquals(1, problems.size());
    assertEquals("<artifactId>commons-io</artifactId>", problems.get(0).getPsiElement().getText());
    // The description embeds a link whose fragment names the ecosystem and the component; the
    // tooltip link handler below resolves these fragments.
    assertTrue(problems.get(0).getDescriptionTemplate().contains("<a href='#nexus-iq-maven/commons-io'>"));
    // One problem only: lodash is flagged with its whole key and range pair, and left-pad in
    // devDependencies is not reported.
    problems = InspectionEngine.inspect(project, packageJson);
    assertEquals(1, problems.size());
    assertEquals("\"lodash\": \"^4.17.0\"", problems.get(0).getPsiElement().getText());

    // Editor and table access run on the Swing thread; handleLink returns true when a handler
    // accepted the link, and the selection is read right after each call.
    SwingUtilities.invokeAndWait(() -> {
      Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, packageJson), true);
      assertTrue(TooltipLinkHandlerEP.handleLink("#nexus-iq-node/lodash", editor));
      assertEquals("lodash", ((Component) find(panel, TableView.class).getSelectedObject()).getName());
      // A Maven link handled from the package.json editor still selects commons-io, so the link
      // need not match the file in the editor.
      assertTrue(TooltipLinkHandlerEP.handleLink("#nexus-iq-maven/commons-io", editor));
      assertEquals("commons-io", ((Component) find(panel, TableView.class).getSelectedObject()).getName());
    });
  }
}
