/*
 * Drives the project settings page as a user would: enter the server URL and credentials, press
 * Connect, pick an application and apply. Before each test the IqServerStandIn is started, a
 * project opened, and the page created and reset on the Swing thread. The page and configurable
 * fields are shared by the tests and helpers. connect types into the text fields by position and
 * clicks the Connect button. hasMessage looks for a label with the given text, and find collects
 * every component of a type in the tree. Other tests cover a wrong password, routing through the
 * JVM's HTTP proxy properties, and the page's state while an analysis runs.
 */
package com.telralix.iq.idea.config;

import com.intellij.idea.Main;
import com.intellij.notification.Notifications;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.content.ContentManager;
import com.sun.net.httpserver.HttpServer;
import com.telralix.iq.idea.components.ComponentAnalysisManager;
import com.telralix.iq.idea.ui.ComponentsPanel;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProjectConfigurableTest
{
  @TempDir
  Path temp;

  private final IqServerStandIn server;

  private Project project;

  private Configurable configurable;

  private JComponent page;

  ProjectConfigurableTest() throws Exception {
    server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));
  }

  @BeforeEach
  void open() throws Exception {
    server.start(0);
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    // No server settings are stored here; tests enter them through the page or set them directly.
    project = Main.openProject(Files.createDirectories(temp.resolve("project")));
    SwingUtilities.invokeAndWait(() -> {
      // Picks the project configurable among all those created for the project; orElseThrow fails
      // setup if none is found.
      configurable = ShowSettingsUtil.getInstance().createConfigurables(project).stream()
          .filter(ProjectConfigurable.class::isInstance).findFirst().orElseThrow();
      page = configurable.createComponent();
      // reset fills the new page from stored settings, as the settings dialog does before showing
      // a page.
      configurable.reset();
    });
  }

  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
  }

  @Test
  void connectChooseAndApplyShowsTheComponentsAndAnalyzes() throws Exception {
    BlockingQueue<String> notes = new LinkedBlockingQueue<>();
    // Notification contents are queued as they arrive, so the test can wait for the completion
    // note below.
    project.getMessageBus().connect().subscribe(Notifications.TOPIC, n -> notes.add(n.getContent()));
    SwingUtilities.invokeAndWait(() -> {
      // Fetched before apply, so the same content manager can be checked once apply has run.
      ContentManager contents = ToolWindowManager.getInstance(project).getToolWindow("Nexus IQ").getContentManager();
      connect("admin", "admin123");
      // The first combo box on the page holds the applications listed after Connect.
      ComboBox<?> applications = find(page, ComboBox.class).get(0);
      assertEquals(2, applications.getItemCount());
      applications.setSelectedIndex(0);
      assertTrue(configurable.isModified());
      // The lambda cannot throw checked exceptions, so ConfigurationException is rethrown as an
      // assertion failure.
      try {
        configurable.apply();
      }
      catch (ConfigurationException e) {
        throw new AssertionError(e);
      }
      assertInstanceOf(ComponentsPanel.class, contents.getContent(0).getComponent());
    });
    // The completion note with zero counts must arrive within 30 seconds; poll returns null on
    // timeout, and null fails the comparison.
    assertEquals(I18nBundle.get("analyzeComponents.completedNote.content", 0, 0, 0), notes.poll(30, TimeUnit.SECONDS));

    // Restarting the application and reopening the project shows that the chosen id and the
    // password were persisted, not just held in memory.
    Main.stopApplication();
    project = Main.openProject(temp.resolve("project"));
    // Index 0 chosen above must be sandbox-application.
    assertEquals("sandbox-application", ProjectSettings.getApplicationId(project));
    assertEquals("admin123", ApplicationSettings.getInstance().getStateWithPassword().getPassword());
  }

  @Test
  void wrongPasswordShowsTheMessageAndIsNotApplied() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      connect("admin", "wrong");
      // A rejected login shows the invalid-credentials message on the page, and apply then refuses
      // with ConfigurationException.
      assertTrue(hasMessage(I18nBundle.get("connectTask.invalidCredentials")));
      assertThrows(ConfigurationException.class, configurable::apply);
    });
  }

  @Test
  void connectsThroughTheIdeProxy() throws Exception {
    // A local server acts as the proxy: it records each requested URI and answers 503.
    HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    List<String> requested = new ArrayList<>();
    proxy.createContext("/", exchange -> {
      requested.add(exchange.getRequestURI().toString());
      // A length of -1 sends the status with no response body.
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    proxy.start();
    // The JVM's standard proxy properties send plain HTTP through this server.
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
    try {
      SwingUtilities.invokeAndWait(() -> connect("admin", "admin123"));
      // A proxy receives absolute URLs, so the recorded URI carries the server's host and port;
      // exactly one request must have gone through.
      assertEquals(List.of("http://localhost:" + server.getPort() + "/assets/version-graph/ide/idea/index.html"), requested);
    }
    finally {
      // Cleared in finally so the proxy settings cannot leak into later tests in the same JVM.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      proxy.stop(0);
    }
  }

  @Test
  void pageOpenedDuringAnAnalysisKeepsItsInputsDisabled() throws Exception {
    // a server that holds the analysis at its first call and answers the rest at once
    HttpServer held = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    CountDownLatch release = new CountDownLatch(1);
    held.createContext("/", exchange -> {
      // Requests on the product version path wait up to 30 seconds for release; every request then
      // gets a bodiless 503.
      if (exchange.getRequestURI().getPath().startsWith("/rest/product/version")) {
        try {
          release.await(30, TimeUnit.SECONDS);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    // A cached thread pool lets other requests be answered while one handler is blocked; the
    // default executor handles exchanges one at a time.
    held.setExecutor(Executors.newCachedThreadPool());
    held.start();
    try {
      // This local variable shadows the server field; it points the settings at the holding server
      // instead of the IqServerStandIn.
      ApplicationSettings.Configuration server = new ApplicationSettings.Configuration();
      server.setIqServerUrl("http://localhost:" + held.getAddress().getPort());
      server.setUsername("admin");
      server.setPassword("admin123");
      ApplicationSettings.getInstance().setConfiguration(server);
      // The analysis blocks at the held call, so isRunning stays true while the page is built.
      ComponentAnalysisManager.getInstance(project).analyze();
      assertTrue(ComponentAnalysisManager.getInstance(project).isRunning());
      // The page is built directly, not through ShowSettingsUtil, while the analysis is still
      // running.
      SwingUtilities.invokeAndWait(() -> page = new ProjectConfigurable(project).createComponent());
      // Gives the page time to react before the checks below run on the Swing thread.
      Thread.sleep(1000);
      SwingUtilities.invokeAndWait(() -> {
        assertTrue(hasMessage(I18nBundle.get("projectSettings.analysisInProgress")));
        // The first button found depth first must be disabled.
        assertFalse(find(page, JButton.class).get(0).isEnabled());
      });
    }
    finally {
      // Releases the blocked handler before stopping the server so the analysis and the handler
      // thread can finish.
      release.countDown();
      held.stop(0);
    }
  }

  private void connect(String username, String password) {
    // Fields are matched by position: the first text field is the URL and the second the username;
    // the password has its own field type.
    List<JBTextField> fields = find(page, JBTextField.class);
    fields.get(0).setText("http://localhost:" + server.getPort());
    fields.get(1).setText(username);
    find(page, JBPasswordField.class).get(0).setText(password);
    // doClick fires the button's listeners on the calling thread, which is why callers run connect
    // inside invokeAndWait.
    find(page, JButton.class).stream().filter(b -> b.getText().equals("Connect")).findFirst().orElseThrow().doClick();
  }

  private boolean hasMessage(String text) {
    return find(page, JLabel.class).stream().anyMatch(label -> text.equals(label.getText()));
  }

  /**
   * Collects every component of the type under root, root included, parents before children.
   * Example: for a panel holding two buttons, find(panel, JButton.class) returns both buttons in
   * child order.
   */
  private static <T> List<T> find(Component root, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        found.addAll(find(child, type));
      }
    }
    return found;
  }
}
