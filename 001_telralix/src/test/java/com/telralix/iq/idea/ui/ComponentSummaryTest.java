/*
 * Tests what the tool window shows when a component is chosen: its versions, its summary, the
 * details tab and the notes. One IqServerStandIn serves every test. Before each test, open starts
 * a new empty project configured for APP, finds the panel and its components table, and waits for
 * the first analysis of the empty project to end. The tests then skip file analysis: they build
 * Component objects with commonsIo or jar, match them with IqClient, and publish them through
 * analyzed. After that they select rows, with or without a click, and poll the shown texts with
 * until.
 */
package com.telralix.iq.idea.ui;

import com.intellij.idea.Main;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.table.TableView;
import com.sun.net.httpserver.HttpServer;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.IqClientFactory;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentAnalysisListener;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.ui.details.VulnerabilitiesFileEditor;
import com.telralix.iq.idea.ui.summary.ComponentVersionModel;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Choosing a component in the tool window: versions, summary and the details tab, from the IQ server stand-in. */
class ComponentSummaryTest
{
  /**
   * Application id written to the project settings and used for every match the helpers request.
   */
  private static final String APP = "sandbox-application";

  /**
   * Static and started once for the class, while the application and the project are created again
   * for every test.
   */
  private static IqServerStandIn server;

  @TempDir
  Path temp;

  private Project project;

  /**
   * The tool window's first content, found in open and searched by texts, button and versionTable.
   */
  private Container panel;

  /**
   * The components table, found in open; select, row and analyzed all work on it.
   */
  private TableView<?> table;

  @BeforeAll
  static void startServer() throws Exception {
    server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));
    server.start(0);
  }

  @AfterAll
  static void stopServer() {
    server.stop();
  }

  @BeforeEach
  void open() throws Exception {
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    project = Main.openProject(Files.createDirectories(temp.resolve("project")));
    ApplicationSettings.Configuration settings = new ApplicationSettings.Configuration();
    // Unlike the URL in the analysis tests, this one ends with a slash.
    settings.setIqServerUrl("http://localhost:" + server.getPort() + "/");
    settings.setUsername("admin");
    settings.setPassword("admin123");
    ApplicationSettings.getInstance().setConfiguration(settings);
    // Any notification at all is taken as the end of the first analysis.
    List<Notification> analysisDone = new ArrayList<>();
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, (Notification n) -> analysisDone.add(n));
    SwingUtilities.invokeAndWait(() -> {
      ProjectSettings.Configuration configuration = new ProjectSettings.Configuration();
      configuration.setApplicationId(APP);
      ProjectSettings.getInstance(project).setConfiguration(configuration);
      panel = (Container) ToolWindowManager.getInstance(project).getToolWindow("Nexus IQ")
          .getContentManager().getContent(0).getComponent();
      // descendants skips hidden components, so the table must already be visible at this point.
      table = descendants(panel).filter(c -> c instanceof TableView && ((TableView<?>) c).getModel() instanceof ComponentsModel)
          .map(c -> (TableView<?>) c).findFirst().orElseThrow();
    });
    // the tool window analyses the empty project once it is configured: let that end first
    until(() -> !analysisDone.isEmpty());
  }

  @AfterEach
  void stop() {
    Main.stopApplication();
  }

  @Test
  void choosingAComponentShowsItsVersionsSummaryAndDetails() throws Exception {
    analyzed(commonsIo());
    SwingUtilities.invokeAndWait(() -> select(0, true));

    // "Exemplar" appears once the summary has loaded; the checks then run together in one task on
    // the event thread.
    until(() -> texts(panel).contains("Exemplar"));
    SwingUtilities.invokeAndWait(() -> {
      TableView<ComponentVersionDetails> versions = versionTable(panel);
      // Versions are listed in version order: a plain string sort would place 2.11.0 before 2.5,
      // but here it comes after 2.7.
      assertEquals(List.of("2.5", "2.6", "2.7", "2.11.0"),
          versions.getListTableModel().getItems().stream().map(ComponentVersionDetails::getVersion).toList());
      // The component's own version is selected first.
      assertEquals("2.6", versions.getSelectedObject().getVersion());
      String texts = texts(panel);
      assertTrue(texts.contains("Select 2.7</a>&#160; (next version without policy violations)"), texts);
      assertTrue(texts.contains("5 within 1 policies") && texts.contains("4.8 within 1 security issues"), texts);
      assertTrue(texts.contains("Apache-2.0") && texts.contains("commons.apache.org"), texts);

      // Details opens an editor tab named "artifact: version", here "commons-io: 2.6".
      button(panel, "Details...").doClick();
      VirtualFile[] open = FileEditorManager.getInstance(project).getOpenFiles();
      assertEquals("commons-io: 2.6", open[0].getName());
      Container tab = FileEditorManager.getInstance(project).getEditors(open[0])[0].getComponent();
      String details = texts(tab);
      assertTrue(details.contains("Security-Medium") && details.contains("Found security vulnerability CVE-2021-29425"), details);
      assertTrue(details.contains("Liberal") && details.contains("Apache-2.0") && details.contains("Open"), details);
      // Only looks the button up: orElseThrow fails the test when no CVE-2021-29425 button exists
      // in the tab.
      button(tab, "CVE-2021-29425");

      // Selects the fourth version, 2.11.0. The wait comes after the task because until uses
      // invokeAndWait, which throws an Error when called on the event thread.
      versions.setSelection(List.of(versions.getListTableModel().getItems().get(3)));
    });
    until(() -> texts(panel).contains("<b>2.11.0</b>"));
    assertTrue(texts(panel).contains("Not Applicable"));
  }

  @Test
  void detailsActionOpensTheTabOrGivesTheNotes() throws Exception {
    // With a hash given, jar matches the component by that hash.
    Component unknown = jar("unknown-1.0.jar", "0123456789012345678901234567890123456789", false);
    Component proprietary = jar("acme-internal.jar", "9876543210987654321098765432109876543210", true);
    analyzed(commonsIo(), unknown, proprietary);
    List<String> notes = new ArrayList<>();
    // the notes of the details action, not those of the analysis the tool window starts
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, (Notification n) -> {
      if (n.getGroupId().equals("Nexus IQ")) {
        notes.add(n.getTitle());
      }
    });

    // A click on the proprietary row puts the proprietary text into the summary.
    SwingUtilities.invokeAndWait(() -> select(row("acme-internal.jar"), true));
    assertTrue(texts(panel).contains(I18nBundle.get("componentSummary.proprietary")));

    // Each row is selected without a click and the details action is run with the table as its
    // component. A future that completes with true means the action ran. The unknown and the
    // proprietary jar each give a note, in loop order, and only commons-io opens a tab.
    for (String name : List.of("unknown-1.0.jar", "acme-internal.jar", "commons-io")) {
      SwingUtilities.invokeAndWait(() -> select(row(name), false));
      ActionManager actions = ActionManager.getInstance();
      assertTrue(actions.tryToExecute(actions.getAction("NexusIQ.ViewComponentDetails"), null, table, "ComponentPanel", true).get());
    }
    assertEquals(List.of("Unknown component", "Proprietary component"), notes);
    // The tab opens asynchronously, so the test waits for it before reading it.
    until(() -> FileEditorManager.getInstance(project).getOpenFiles().length == 1);
    VirtualFile file = FileEditorManager.getInstance(project).getOpenFiles()[0];
    assertEquals("commons-io: 2.6", file.getName());
    assertInstanceOf(VulnerabilitiesFileEditor.class, FileEditorManager.getInstance(project).getEditors(file)[0]);
  }

  @Test
  void theDetailsActionLeavesTheEventThreadFreeWhileTheServerAnswers() throws Exception {
    analyzed(commonsIo());
    // A second server on the loopback address and a free port. Each request waits up to 30 seconds
    // for release, then answers 503 with no body, since -1 means no response body.
    HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    CountDownLatch release = new CountDownLatch(1);
    held.createContext("/", exchange -> {
      try {
        release.await(30, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    // A cached pool gives each request its own thread, so a blocked request does not stop the
    // others.
    held.setExecutor(Executors.newCachedThreadPool());
    held.start();
    try {
      // getStateWithPassword keeps the username and password, so only the URL changes.
      ApplicationSettings.Configuration settings = ApplicationSettings.getInstance().getStateWithPassword();
      settings.setIqServerUrl("http://localhost:" + held.getAddress().getPort() + "/");
      ApplicationSettings.getInstance().setConfiguration(settings);
      SwingUtilities.invokeAndWait(() -> select(0, false));
      ActionManager actions = ActionManager.getInstance();
      assertTrue(actions.tryToExecute(actions.getAction("NexusIQ.ViewComponentDetails"), null, table, "ComponentPanel", true).get());
      // Gives the action time to send its request to the held server.
      Thread.sleep(300);
      // the event thread answers while the server has not
      CountDownLatch eventThread = new CountDownLatch(1);
      // The latch only counts down if the event thread runs this task within 5 seconds, while the
      // request is still held.
      SwingUtilities.invokeLater(eventThread::countDown);
      assertTrue(eventThread.await(5, TimeUnit.SECONDS));
    }
    finally {
      // In finally, so the held request is released and the server stopped even when an assertion
      // fails; stop(0) does not wait.
      release.countDown();
      held.stop(0);
    }
  }

  @Test
  void anUnknownComponentReplacesThePreviousSummary() throws Exception {
    // Three rows: commons-io fills the whole summary, then the proprietary jar and then the
    // unknown jar are chosen, and the last must clear everything before it.
    analyzed(commonsIo(), jar("unknown-1.0.jar", "0123456789012345678901234567890123456789", false),
        jar("acme-internal.jar", "9876543210987654321098765432109876543210", true));
    SwingUtilities.invokeAndWait(() -> select(row("commons-io"), true));
    until(() -> texts(panel).contains("Exemplar"));
    SwingUtilities.invokeAndWait(() -> select(row("acme-internal.jar"), true));

    SwingUtilities.invokeAndWait(() -> select(row("unknown-1.0.jar"), true));
    until(() -> texts(panel).contains(I18nBundle.get("detailsPanel.unknownNote.content")));
    SwingUtilities.invokeAndWait(() -> {
      // An unknown component shows no versions, no summary, no migrate action and no proprietary
      // text.
      assertEquals(0, versionTable(panel).getRowCount());
      assertFalse(texts(panel).contains("Exemplar") || texts(panel).contains("Migrate to Selected")
          || texts(panel).contains(I18nBundle.get("componentSummary.proprietary")), texts(panel));
    });
  }

  @Test
  void versionsFollowTheSettingsOnceTheyChange() throws Exception {
    analyzed(commonsIo());
    SwingUtilities.invokeAndWait(() -> select(0, true));
    until(() -> texts(panel).contains("Exemplar"));

    // A new configuration with a wrong password; the next click must load versions with it and
    // show the network error text.
    ApplicationSettings.Configuration settings = new ApplicationSettings.Configuration();
    settings.setIqServerUrl("http://localhost:" + server.getPort() + "/");
    settings.setUsername("admin");
    settings.setPassword("wrong");
    ApplicationSettings.getInstance().setConfiguration(settings);
    SwingUtilities.invokeAndWait(() -> select(0, true));
    until(() -> texts(panel).contains(I18nBundle.get("connectTask.networkError")));
  }

  /** commons-io 2.6 matched by its coordinates, as the analysis matches a Maven dependency. */
  private Component commonsIo() throws Exception {
    // No hash, so jar does no hash match; the match list comes from the Maven coordinates instead.
    Component component = jar("commons-io-2.6.jar", null, false);
    // Each helper call creates its own client and closes it with try-with-resources.
    try (IqClient client = IqClientFactory.getInstance().create()) {
      component.setMatchList(client.getComponentMatch(
          ComponentIdentifier.createMavenCoordinates("commons-io", "commons-io", "2.6", null, "jar"), APP));
    }
    return component;
  }

  /** A jar of the project; with a hash it is matched by it, as the analysis matches a plain library. */
  private Component jar(String name, String hash, boolean isProprietary) throws Exception {
    // The file holds a single byte; only its name and location in the project matter.
    Path file = Files.write(temp.resolve("project").resolve(name), new byte[]{1});
    Component component = new Component(LocalFileSystem.getInstance().findFileByNioFile(file));
    component.setApplicationId(APP);
    component.setScope(ComponentScope.COMPILE);
    component.setProprietary(isProprietary);
    if (hash != null) {
      component.setHash(hash);
      try (IqClient client = IqClientFactory.getInstance().create()) {
        component.setMatch(client.getComponentMatch(component));
      }
    }
    return component;
  }

  private void analyzed(Component... components) throws Exception {
    // syncPublisher delivers discovered on this thread, and the table is then polled until it has
    // one row per component. This only works when every component gets its own row.
    ComponentAnalysisListener listener = project.getMessageBus().syncPublisher(ComponentAnalysisListener.TOPIC);
    listener.discovered(List.of(components));
    until(() -> table.getRowCount() == components.length);
  }

  private int row(String name) {
    for (int row = 0; row < table.getRowCount(); row++) {
      // Matches on the component's name and throws an AssertionError when no row has it.
      if (((Component) table.getRow(row)).getName().equals(name)) {
        return row;
      }
    }
    throw new AssertionError(name);
  }

  /** Selects a row, with a left click if asked. */
  private void select(int row, boolean click) {
    // The selection is set first. The click is a MOUSE_CLICKED event with a click count of 1 at x
    // 1, one pixel below the top of the row's first cell.
    table.setRowSelectionInterval(row, row);
    if (click) {
      table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1,
          table.getCellRect(row, 0, true).y + 1, 1, false, MouseEvent.BUTTON1));
    }
  }

  @SuppressWarnings("unchecked")
  private static TableView<ComponentVersionDetails> versionTable(Container root) {
    // Among the visible TableViews, the one whose model is a ComponentVersionModel holds the
    // versions.
    return (TableView<ComponentVersionDetails>) descendants(root)
        .filter(c -> c instanceof TableView && ((TableView<?>) c).getModel() instanceof ComponentVersionModel)
        .findFirst().orElseThrow();
  }

  private static AbstractButton button(Container root, String text) {
    return (AbstractButton) descendants(root).filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
        .findFirst().orElseThrow();
  }

  /** The texts of the visible labels and buttons. */
  private static String texts(java.awt.Component root) {
    // Labels and buttons are joined with newlines, so the checks with contains can match text from
    // any of them.
    return descendants(root).filter(c -> c instanceof JLabel || c instanceof AbstractButton)
        .map(c -> c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText())
        .collect(Collectors.joining("\n"));
  }

  private static Stream<java.awt.Component> descendants(java.awt.Component root) {
    // A hidden component and its whole subtree are left out, so texts only reflects what is on
    // screen.
    if (!root.isVisible()) {
      return Stream.empty();
    }
    // Depth-first, with each component listed before its children.
    Stream<java.awt.Component> children = root instanceof Container
        ? Stream.of(((Container) root).getComponents()).flatMap(ComponentSummaryTest::descendants) : Stream.empty();
    return Stream.concat(Stream.of(root), children);
  }

  /** Waits for a condition checked on the Swing thread. */
  private static void until(BooleanSupplier condition) throws Exception {
    // Checks every 50 ms for up to 20 seconds. The condition runs on the event thread through
    // invokeAndWait, so until must never be called from that thread.
    for (long end = System.currentTimeMillis() + 20_000; ; Thread.sleep(50)) {
      // An array, because the lambda cannot assign a local variable.
      boolean[] met = {false};
      SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
      if (met[0]) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        // fail throws, which ends the loop.
        fail("timed out");
      }
    }
  }
}
