/*
 * Drives an npm version migration end to end. A project with lodash and @types/lodash pinned in
 * package.json is installed with npm, opened and analysed. Each package is then migrated by
 * publishing old and new coordinates on the migration topic while its component is selected. The
 * migrate helper subscribes for the end of the next analysis before it publishes, then waits until
 * the analysis manager stops running. The test checks the rewritten package.json text and the
 * version npm installed into node_modules.
 */
package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.node.NodeComponent;
import com.telralix.iq.idea.components.node.migration.NodeMigrationProvider;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.iq.idea.components.TestProjects.analysisEnds;
import static com.telralix.iq.idea.components.TestProjects.open;
import static com.telralix.iq.idea.components.TestProjects.panel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Migrate to a selected npm version, as the summary's button publishes it: package.json, install, new analysis. */
class NodeMigrationTest
{
  @TempDir
  Path temp;

  private IqServerStandIn server;

  /**
   * Runs after each test: shuts the application down first, then stops the server the test
   * started.
   */
  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
  }

  @Test
  void versionInPackageJsonIsReplacedInstalledAndAnalysedAgain() throws Exception {
    server = TestProjects.server(temp);
    Path folder = Files.createDirectories(temp.resolve("app"));
    Files.writeString(folder.resolve("package.json"), "{\"name\": \"app\", \"version\": \"1.0.0\",\n"
        + "  \"dependencies\": {\"lodash\": \"4.17.15\", \"@types/lodash\": \"4.14.150\"}}");
    // Runs npm install so node_modules and the lock file exist before the project is opened and
    // first analysed.
    AnalysisFixture.run(folder, "npm", "install");
    Project project = open(temp, folder);
    var panel = panel(project);

    migrate(project, panel.locateComponent("npm", "lodash").get(), "lodash", "4.17.15", "4.17.21");
    // An empty task run with invokeAndWait returns only after every event queued before it on the
    // Swing thread, so the panel's update from the new analysis is visible to the next assertion.
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals("4.17.21", panel.locateComponent("npm", "lodash").get().getVersion());
    migrate(project, panel.locateComponent("npm", "@types/lodash").get(), "@types/lodash", "4.14.150", "4.14.202");

    // Only the two version strings may change; the rest of package.json, including line break and
    // spacing, must come back character for character.
    assertEquals("{\"name\": \"app\", \"version\": \"1.0.0\",\n"
        + "  \"dependencies\": {\"lodash\": \"4.17.21\", \"@types/lodash\": \"4.14.202\"}}", Files.readString(folder.resolve("package.json")));
    // Shows that the install ran after the rewrite: the installed lodash manifest carries the new
    // version.
    assertTrue(Files.readString(folder.resolve("node_modules/lodash/package.json")).contains("\"version\": \"4.17.21\""));
  }

  private static void migrate(Project project, Component component, String packageId, String from, String to) throws Exception {
    SelectedComponentProvider.getInstance(project).setComponent(component);
    // Gets the migration provider so that service exists before the message is published.
    NodeMigrationProvider.getInstance(project);
    // Subscribed before publishing, so a quick analysis cannot end before the latch listens.
    CountDownLatch analyzed = analysisEnds(project);
    project.getMessageBus().syncPublisher(MigrateByCoordinatesListener.TOPIC)
        .migrate("npm", Map.of("packageId", packageId, "version", from), Map.of("packageId", packageId, "version", to));
    assertTrue(analyzed.await(2, TimeUnit.MINUTES));
    // The latch fires on the finished or canceled event; polling isRunning then waits until the
    // manager no longer reports a run before the next step.
    while (ComponentAnalysisManager.getInstance(project).isRunning()) {
      Thread.sleep(10);
    }
  }
}
