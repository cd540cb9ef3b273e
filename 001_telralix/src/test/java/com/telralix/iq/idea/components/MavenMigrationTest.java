/*
 * Tests that a migrate event on MigrateListener.TOPIC edits POMs. It changes a direct version, a
 * property in the same or the parent POM, or a version managed by the parent, and pins transitive
 * dependencies in the root POM's dependencyManagement. It also checks the notification texts.
 * Helpers build POM text, open a root project with modules, build a MavenComponent from a module's
 * dependency tree, select it and publish the event. Only the first test starts the IQ server and
 * waits for a new analysis; the others check file contents and notifications right after
 * publishing.
 */
package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.maven.MavenComponent;
import com.telralix.iq.idea.components.maven.MigrationProvider;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.iq.idea.components.TestProjects.open;
import static com.telralix.iq.idea.components.TestProjects.panel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Migrate to a selected version, as the summary's button publishes it, edits the POMs by the migration rules.
 */
class MavenMigrationTest
{
  /**
   * An open fragment without a version, so each test appends a version or closes the element
   * directly.
   */
  private static final String COMMONS_IO = "<dependency><groupId>commons-io</groupId><artifactId>commons-io</artifactId>";

  /**
   * Only the group id; each test appends the artifact id and version.
   */
  private static final String LOG4J = "<dependency><groupId>org.apache.logging.log4j</groupId>";

  @TempDir
  Path temp;

  private Path folder;

  private Project project;

  /**
   * Filled by the subscription that migrate() adds; tests read the first notification.
   */
  private final List<Notification> notes = new ArrayList<>();

  @AfterEach
  void stop() {
    Main.stopApplication();
  }

  @Test
  void directDependencyGetsTheNewVersionAndTheTableShowsItAfterTheNewAnalysis() throws Exception {
    // This test needs an analysis, so it starts the server and stops it in the finally block.
    IqServerStandIn server = TestProjects.server(temp);
    try {
      folder = Files.createDirectories(temp.resolve("app"));
      write("pom.xml", pom("app", "", COMMONS_IO + "<version>2.6</version></dependency>"));
      project = open(temp, folder);
      var panel = panel(project);
      SelectedComponentProvider.getInstance(project).setComponent(panel.locateComponent("maven", "commons-io").get());
      // The latch is created before migrate so the analysis that follows the edit is not missed.
      CountDownLatch analyzed = TestProjects.analysisEnds(project);

      migrate("commons-io", "commons-io", "2.7");

      assertTrue(read("pom.xml").contains(COMMONS_IO + "<version>2.7</version></dependency>"));
      // Waits up to 20 seconds for the new analysis. The empty invokeAndWait then lets queued
      // events on the event dispatch thread run before the table is read.
      assertTrue(analyzed.await(20, TimeUnit.SECONDS));
      javax.swing.SwingUtilities.invokeAndWait(() -> { });
      assertEquals("2.7", panel.locateComponent("maven", "commons-io").get().getVersion());
    }
    finally {
      server.stop();
    }
  }

  @Test
  void propertyTheVersionReferencesIsChanged() throws Exception {
    // The property is defined in module a's own POM, and the root part is empty.
    openProject("", pom("app", "<properties>\n    <io.version>2.6</io.version>\n  </properties>",
        COMMONS_IO + "<version>${io.version}</version></dependency>"));

    select(component("a", "commons-io"));
    migrate("commons-io", "commons-io", "2.7");

    assertTrue(read("a/pom.xml").contains("<io.version>2.7</io.version>"));
    assertTrue(read("a/pom.xml").contains("<version>${io.version}</version>"));
    // The notification names the artifact with its old and new versions.
    assertEquals("commons-io migrated from 2.6 to 2.7", notes.get(0).getContent());
  }

  @Test
  void propertyOfTheParentPomIsChanged() throws Exception {
    // The property lives in the root POM and the child only references it. The root value must
    // change while the child's reference stays.
    openProject("<properties><io.version>2.6</io.version></properties>",
        child(COMMONS_IO + "<version>${io.version}</version></dependency>"));

    select(component("a", "commons-io"));
    migrate("commons-io", "commons-io", "2.7");

    assertTrue(read("pom.xml").contains("<io.version>2.7</io.version>"));
    assertTrue(read("a/pom.xml").contains("<version>${io.version}</version>"));
  }

  @Test
  void versionManagedByTheParentIsChangedThere() throws Exception {
    // The version is managed in the parent's dependencyManagement and the child declares none. The
    // change must go to the parent and leave the child untouched.
    openProject("<dependencyManagement><dependencies>" + COMMONS_IO + "<version>2.6</version></dependency>"
        + "</dependencies></dependencyManagement>", child(COMMONS_IO + "</dependency>"));

    select(component("a", "commons-io"));
    migrate("commons-io", "commons-io", "2.7");

    assertTrue(read("pom.xml").contains(COMMONS_IO + "<version>2.7</version></dependency>"));
    assertTrue(read("a/pom.xml").contains(COMMONS_IO + "</dependency>"));
  }

  @Test
  void transitiveDependencyIsPinnedInTheRootPom() throws Exception {
    // Module a declares only log4j-core, so log4j-api is reached through core's dependency tree.
    openProject("", child(LOG4J + "<artifactId>log4j-core</artifactId><version>2.14.1</version></dependency>"));

    select(component("a", "log4j-api"));
    migrate("org.apache.logging.log4j", "log4j-api", "2.17.1");

    // The pinned block must be inserted with this exact indentation; the whole POM is the failure
    // message.
    assertTrue(read("pom.xml").contains("\n  <dependencyManagement>\n    <dependencies>\n      <dependency>\n"
        + "        <groupId>org.apache.logging.log4j</groupId>\n        <artifactId>log4j-api</artifactId>\n"
        + "        <version>2.17.1</version>\n      </dependency>\n    </dependencies>\n  </dependencyManagement>\n"),
        read("pom.xml"));
    assertEquals("log4j-api pinned to 2.17.1 in the dependencyManagement of the root POM", notes.get(0).getContent());
  }

  @Test
  void directAndTransitiveUsesArePinnedAndTheDirectVersionRemoved() throws Exception {
    // Module a uses log4j-api directly, while module b reaches it through log4j-core.
    openProject("", child(LOG4J + "<artifactId>log4j-api</artifactId><version>2.14.1</version></dependency>"),
        "b", LOG4J + "<artifactId>log4j-core</artifactId><version>2.14.1</version></dependency>");
    // The aggregate combines both uses, so one migration covers them together.
    AggregateComponent both = new AggregateComponent(component("a", "log4j-api"));
    both.update(component("b", "log4j-api"));

    select(both);
    migrate("org.apache.logging.log4j", "log4j-api", "2.17.1");

    // The root POM must pin 2.17.1, and module a's direct declaration must lose its version.
    assertTrue(read("pom.xml").contains("<artifactId>log4j-api</artifactId>\n        <version>2.17.1</version>"), read("pom.xml"));
    assertTrue(read("a/pom.xml").contains(LOG4J + "<artifactId>log4j-api</artifactId></dependency>"), read("a/pom.xml"));
  }

  /**
   * Builds a POM with group org.example and version 1.0, placing the extra part before the
   * dependencies. It uses newlines and two-space indentation, which the pinning assertions rely
   * on.
   */
  private static String pom(String artifactId, String more, String dependencies) {
    return "<project>\n  <modelVersion>4.0.0</modelVersion>\n  <groupId>org.example</groupId>\n  <artifactId>" + artifactId
        + "</artifactId>\n  <version>1.0</version>\n  " + more + "\n  <dependencies>\n    " + dependencies + "\n  </dependencies>\n</project>";
  }

  private static String child(String dependencies) {
    // A module POM with artifact id a and the root as its parent; openProject renames the artifact
    // id for other modules.
    return pom("a", "<parent><groupId>org.example</groupId><artifactId>root</artifactId><version>1.0</version></parent>", dependencies);
  }

  /** A root POM with the given part and module a (and more modules: name, dependencies). */
  private void openProject(String rootPart, String modulePom, String... more) throws Exception {
    folder = Files.createDirectories(temp.resolve("root"));
    // Supports at most one extra module: more[0] is its name and more[1] its dependencies.
    String modules = "<modules><module>a</module>" + (more.length > 0 ? "<module>" + more[0] + "</module>" : "") + "</modules>";
    write("pom.xml", "<project>\n  <modelVersion>4.0.0</modelVersion>\n  <groupId>org.example</groupId>\n  <artifactId>root</artifactId>\n"
        + "  <version>1.0</version>\n  <packaging>pom</packaging>\n  " + modules + "\n  " + rootPart + "\n</project>");
    write("a/pom.xml", modulePom);
    if (more.length > 0) {
      // child() fixes the artifact id to a, so it is replaced with the extra module's name.
      write(more[0] + "/pom.xml", child(more[1]).replace("<artifactId>a</artifactId>", "<artifactId>" + more[0] + "</artifactId>"));
    }
    project = open(temp, folder);
  }

  /** The module's use of the artifact as the Maven discovery finds it in the module's dependency tree. */
  private MavenComponent component(String moduleName, String artifactId) {
    Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);
    MavenProject mavenProject = MavenProjectsManager.getInstance(project).findProject(module);
    // Named artifactId + ".jar". If the artifact is not in the tree, find gives null and that null
    // node is passed on.
    MavenComponent component = new MavenComponent(artifactId + ".jar", mavenProject, find(mavenProject.getDependencyTree(), artifactId));
    component.setModule(module);
    return component;
  }

  private static MavenArtifactNode find(List<MavenArtifactNode> nodes, String artifactId) {
    for (MavenArtifactNode node : nodes) {
      // Depth-first search: checks the node itself, then its subtree, and returns the first match
      // in list order.
      MavenArtifactNode found = node.getArtifact().getArtifactId().equals(artifactId) ? node : find(node.getDependencies(), artifactId);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private void select(Component component) {
    SelectedComponentProvider.getInstance(project).setComponent(component);
  }

  private void migrate(String groupId, String artifactId, String version) {
    // Subscribes on every call; notes::add receives each notification published to the project's
    // bus.
    project.getMessageBus().connect(project).subscribe(Notifications.TOPIC, notes::add);
    // Called only to create the provider before the event is published; the result is not used.
    MigrationProvider.getInstance(project);
    // syncPublisher delivers to subscribers on this thread, and the tests read the files right
    // after the call returns.
    project.getMessageBus().syncPublisher(MigrateListener.TOPIC).migrate(groupId, artifactId, version);
  }

  private void write(String file, String text) throws Exception {
    // Creates the parent folders first, then writes the file under its own name inside them.
    Files.writeString(Files.createDirectories(folder.resolve(file).getParent()).resolve(Path.of(file).getFileName()), text);
  }

  private String read(String file) throws Exception {
    return Files.readString(folder.resolve(file));
  }
}
