/*
 * Runs whole analyses in the test application. Each test writes a small project into a temporary
 * folder: a Maven pom, IDE library files with jars, or a module file. analyze opens that project
 * with Main and points the application and project settings at an IqServerStandIn loaded from the
 * sample data. It then waits for the notification the analysis publishes. The tests read the
 * ComponentsPanel table through rows(), or its labels through find, to check threat levels,
 * transitive and proprietary flags, the server's telemetry, the proprietary filter, and the
 * messages for a wrong password or a stopped server.
 */
package com.telralix.iq.idea.ui;

import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.awt.Container;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Analyses temp projects in the stand-in IDE against the IQ server stand-in and its sample data.
 */
class ComponentAnalysisTest
{
  /**
   * Local Maven repository under the user's home; the library test copies commons-io 2.6 and
   * log4j-core 2.14.1 jars from it, so both must already be downloaded there.
   */
  private static final Path M2 = Path.of(System.getProperty("user.home"), ".m2", "repository");

  /**
   * A fresh folder for each test, holding the project folders and the config folder that start
   * points the application at.
   */
  @TempDir
  Path temp;

  /**
   * Created and started again before each test; analyze builds the server URL from its port.
   */
  private IqServerStandIn server;

  /**
   * Assigned inside analyze from the tool window's first content, so rows() and the label checks
   * only work after analyze has run.
   */
  private ComponentsPanel panel;

  @BeforeEach
  void start() throws Exception {
    // The relative path is resolved against the working directory, so the tests expect to run from
    // this module's folder.
    server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));
    // Port 0 lets the system pick a free port, which getPort reads back later.
    server.start(0);
    // Set before any project opens, so the application keeps its configuration in this test's
    // temporary folder rather than in a shared one.
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
  }

  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
  }

  @Test
  void mavenProjectShowsItsDependenciesWithTheirThreats() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("maven"));
    // commons-io takes its version through the io.version property, so the expected row
    // "commons-io - 2.6" shows that the property was resolved; log4j-core is declared in test
    // scope.
    Files.writeString(folder.resolve("pom.xml"), "<project><modelVersion>4.0.0</modelVersion>"
        + "<groupId>org.example</groupId><artifactId>app</artifactId><version>1</version>"
        + "<properties><io.version>2.6</io.version></properties><dependencies>"
        + "<dependency><groupId>commons-io</groupId><artifactId>commons-io</artifactId><version>${io.version}</version></dependency>"
        + "<dependency><groupId>org.apache.logging.log4j</groupId><artifactId>log4j-core</artifactId><version>2.14.1</version>"
        + "<scope>test</scope></dependency></dependencies></project>");

    Notification note = analyze(folder, "admin123");

    // Three components, although the pom declares two: the third is log4j-api, which is checked
    // below as transitive.
    assertEquals("Analyzed 3 components (3 distinct, 0 errors)", note.getContent());
    Map<String, AggregateComponent> rows = rows();
    assertEquals(ThreatLevel.SEVERE, rows.get("commons-io - 2.6").getThreatLevel());
    assertEquals(ThreatLevel.CRITICAL, rows.get("log4j-core - 2.14.1").getThreatLevel());
    assertTrue(rows.get("log4j-api - 2.14.1").isTransitive());
    // The telemetry body must count all three components under maven, matching the count in the
    // notification.
    String telemetry = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
        URI.create("http://localhost:" + server.getPort() + "/stand-in/telemetry")).build(),
        HttpResponse.BodyHandlers.ofString()).body();
    assertTrue(telemetry.contains("\"component_counts\":{\"maven\":3}"), telemetry);
  }

  @Test
  void libraryJarsAreMatchedAndTheFilterHidesProprietaryOnes() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("libs"));
    Path lib = Files.createDirectories(folder.resolve("lib"));
    Files.copy(M2.resolve("commons-io/commons-io/2.6/commons-io-2.6.jar"), lib.resolve("commons-io-2.6.jar"));
    // log4j-core is copied under a name with no artifact or version in it, yet the test still
    // expects a row "log4j-core - 2.14.1".
    Files.copy(M2.resolve("org/apache/logging/log4j/log4j-core/2.14.1/log4j-core-2.14.1.jar"), lib.resolve("logging.jar"));
    // A jar built on the spot with classes under com/example/acme; the test expects its row to be
    // proprietary with an UNKNOWN threat level.
    try (OutputStream out = Files.newOutputStream(lib.resolve("acme-tools.jar")); JarOutputStream jar = new JarOutputStream(out)) {
      jar.putNextEntry(new JarEntry("com/example/acme/Tool.class"));
      jar.write(new byte[]{(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE});
      // a sibling package whose name begins with the proprietary one's
      jar.putNextEntry(new JarEntry("com/example/acmetools/Util.class"));
    }
    Files.createDirectories(folder.resolve(".idea/libraries"));
    // A project library named in Gradle coordinate form, rooted at the copied commons-io jar.
    Files.writeString(folder.resolve(".idea/libraries/commons_io.xml"), "<component name=\"libraryTable\">"
        + "<library name=\"Gradle: commons-io:commons-io:2.6\"><CLASSES>"
        + "<root url=\"jar://$PROJECT_DIR$/lib/commons-io-2.6.jar!/\"/></CLASSES></library></component>");
    // A second library, "jars", groups the renamed log4j-core jar and the built jar.
    Files.writeString(folder.resolve(".idea/libraries/jars.xml"), "<component name=\"libraryTable\">"
        + "<library name=\"jars\"><CLASSES><root url=\"jar://$PROJECT_DIR$/lib/logging.jar!/\"/>"
        + "<root url=\"jar://$PROJECT_DIR$/lib/acme-tools.jar!/\"/></CLASSES></library></component>");
    // The module uses the commons-io library at the default scope and the "jars" library at TEST
    // scope.
    Files.writeString(folder.resolve("libs.iml"), "<module type=\"JAVA_MODULE\" version=\"4\">"
        + "<component name=\"NewModuleRootManager\"><orderEntry type=\"library\" name=\"Gradle: commons-io:commons-io:2.6\" level=\"project\"/>"
        + "<orderEntry type=\"library\" scope=\"TEST\" name=\"jars\" level=\"project\"/></component></module>");

    analyze(folder, "admin123");

    Map<String, AggregateComponent> rows = rows();
    assertEquals(ThreatLevel.SEVERE, rows.get("commons-io - 2.6").getThreatLevel());
    assertEquals(ThreatLevel.CRITICAL, rows.get("log4j-core - 2.14.1").getThreatLevel());
    assertTrue(rows.get("acme-tools.jar").isProprietary());
    assertEquals(ThreatLevel.UNKNOWN, rows.get("acme-tools.jar").getThreatLevel());

    // The panel is put into a frame that is shown, which lets the first ActionButton open its
    // popup. The selected menu path then holds that popup, and its "Include Proprietary
    // Components" item is clicked to turn it off.
    JFrame frame = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      frame.add(panel);
      frame.pack();
      frame.setVisible(true);
      find(panel, ActionButton.class).get(0).doClick();
      for (MenuElement item : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()) {
        if (item instanceof JCheckBoxMenuItem check && check.getText().equals("Include Proprietary Components")) {
          check.doClick();
        }
      }
    });
    // Runs after the click task has finished, so the filter has been applied before the frame goes
    // away.
    SwingUtilities.invokeAndWait(frame::dispose);
    // rows() returns a TreeMap, so the keys come out in alphabetical order whatever order the
    // table uses; acme-tools.jar must be gone.
    assertEquals(List.of("commons-io - 2.6", "log4j-core - 2.14.1"), new ArrayList<>(rows().keySet()));
  }

  @Test
  void wrongPasswordEndsTheAnalysisWithTheMessage() throws Exception {
    // An empty project, so the run fails at login rather than on any component.
    Notification note = analyze(Files.createDirectories(temp.resolve("empty")), "wrong");

    // With a rejected login the notification reports a cancel, while the panel's labels show the
    // login error.
    assertEquals("Component analysis was canceled", note.getContent());
    List<String> texts = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> find(panel, JLabel.class).forEach(label -> texts.add(label.getText())));
    assertTrue(texts.contains("Invalid username or password"), texts.toString());
  }

  @Test
  void anUnreachableServerIsAFailureNotACancel() throws Exception {
    // Stopping the server first makes the connection fail; the label then starts with the
    // connection error text instead of reporting a cancel.
    server.stop();
    analyze(Files.createDirectories(temp.resolve("empty")), "admin123");

    List<String> texts = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> find(panel, JLabel.class).forEach(label -> texts.add(label.getText())));
    assertTrue(texts.stream().anyMatch(text -> text.startsWith("Could not connect to the IQ server: ")), texts.toString());
  }

  @Test
  void aModuleWithItsOwnApplicationIsAnalysedUnderIt() throws Exception {
    Path folder = Files.createDirectories(temp.resolve("portal"));
    try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("acme-tools.jar")))) {
      jar.putNextEntry(new JarEntry("com/example/acme/Tool.class"));
    }
    // The module file gives its own applicationId, web-portal, and a module library holding the
    // built jar.
    Files.writeString(folder.resolve("portal.iml"), "<module><component name=\"NexusIQ.ModuleSettings\">"
        + "<option name=\"applicationId\" value=\"web-portal\"/></component><component name=\"NewModuleRootManager\">"
        + "<orderEntry type=\"module-library\"><library><CLASSES><root url=\"jar://$MODULE_DIR$/acme-tools.jar!/\"/>"
        + "</CLASSES></library></orderEntry></component></module>");

    analyze(folder, "admin123");

    // the project's application (sandbox-application) would take the jar's package as proprietary
    AggregateComponent jar = rows().get("acme-tools.jar");
    assertEquals("web-portal", jar.getApplicationId());
    assertFalse(jar.isProprietary());
  }

  /** Opens the folder configured for the sample application; the tool window starts the analysis. */
  private Notification analyze(Path folder, String password) throws Exception {
    // The project is opened before its settings are written.
    Project project = Main.openProject(folder);
    ApplicationSettings.Configuration app = new ApplicationSettings.Configuration();
    app.setIqServerUrl("http://localhost:" + server.getPort());
    app.setUsername("admin");
    app.setPassword(password);
    ApplicationSettings.getInstance().setConfiguration(app);
    ProjectSettings.Configuration configuration = new ProjectSettings.Configuration();
    configuration.setApplicationId("sandbox-application");
    ProjectSettings.getInstance(project).setConfiguration(configuration);

    // complete only takes the first notification, so later notifications on the topic do not
    // change the result.
    CompletableFuture<Notification> note = new CompletableFuture<>();
    // Subscribing before the tool window is looked up means the notification of the analysis it
    // starts cannot be missed.
    project.getMessageBus().connect(project).subscribe(Notifications.TOPIC, note::complete);
    SwingUtilities.invokeAndWait(() -> panel = (ComponentsPanel) ToolWindowManager.getInstance(project)
        .getToolWindow("Nexus IQ").getContentManager().getContent(0).getComponent());
    // Waits up to 60 seconds; a timeout throws and fails the test.
    Notification result = note.get(60, TimeUnit.SECONDS);
    // An empty task on the event thread runs only after the events queued before it, so the table
    // and labels have been updated when analyze returns.
    SwingUtilities.invokeAndWait(() -> { });
    return result;
  }

  /** The rows the table shows, by display name. */
  @SuppressWarnings("unchecked")
  private Map<String, AggregateComponent> rows() throws Exception {
    // Keyed by display name: two rows with the same name keep only the later one, and the keys are
    // sorted.
    Map<String, AggregateComponent> rows = new TreeMap<>();
    SwingUtilities.invokeAndWait(() -> {
      // The panel may hold more than one TableView; the one whose model is a ComponentsModel is
      // the components table.
      TableView<AggregateComponent> table = find(panel, TableView.class).stream()
          .filter(t -> t.getModel() instanceof ComponentsModel).findFirst().orElseThrow();
      for (int i = 0; i < table.getRowCount(); i++) {
        AggregateComponent row = table.getRow(i);
        rows.put(row.getDisplayName(), row);
      }
    });
    return rows;
  }

  /**
   * Depth-first search that lists the root before its children and includes hidden components as
   * well.
   */
  private static <T> List<T> find(java.awt.Component root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Container container) {
      for (java.awt.Component child : container.getComponents()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }
}
