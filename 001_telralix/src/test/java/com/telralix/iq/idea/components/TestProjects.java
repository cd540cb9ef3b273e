/*
 * Shared setup for the component tests. server starts the IqServerStandIn and then the
 * application, pointed at that server, so it must run before open, whose project lives in that
 * application. open binds a project folder to an application id. panel and analysisEnds both
 * listen on the analysis listener topic. panel subscribes before it touches the tool window, waits
 * for the analysis to end, and then drains the Swing queue. find walks a Swing tree depth first.
 */
package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindowManager;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.iqserver.IqServerStandIn;
import com.telralix.iq.idea.ui.ComponentsPanel;

import java.awt.Container;
import java.nio.file.Path;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/** Test projects opened in the stand-in IDE and analysed against the IQ server stand-in. */
final class TestProjects
{
  private TestProjects() {
  }

  /**
   * Builds a minimal pom with groupId org.example and version 1.0; dependencies is pasted verbatim
   * into the dependencies element, so callers pass ready-made dependency XML.
   */
  static String pom(String artifactId, String dependencies) {
    return "<project>\n  <groupId>org.example</groupId>\n  <artifactId>" + artifactId + "</artifactId>\n  <version>1.0</version>\n"
        + "  <dependencies>\n    " + dependencies + "\n  </dependencies>\n</project>\n";
  }

  /** Starts the IQ server stand-in on the sample data and points the application's settings at it. */
  static IqServerStandIn server(Path temp) throws Exception {
    // The data path is relative, so it resolves against the working directory the tests run in.
    IqServerStandIn server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));
    // The URL below is built from getPort, not from the number passed here.
    server.start(0);
    // Set before startApplication so the application keeps its settings under the test's temporary
    // folder.
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Main.startApplication();
    ApplicationSettings.Configuration configuration = new ApplicationSettings.Configuration();
    configuration.setIqServerUrl("http://localhost:" + server.getPort());
    configuration.setUsername("admin");
    configuration.setPassword("admin123");
    ApplicationSettings.getInstance().setConfiguration(configuration);
    return server;
  }

  /** Opens the folder as a project configured for the sample application. */
  static Project open(Path temp, Path folder) throws Exception {
    // Repeats the config path that server set, keeping both under the same temporary folder.
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Project project = Main.openProject(folder);
    ProjectSettings.Configuration configuration = new ProjectSettings.Configuration();
    configuration.setApplicationId("sandbox-application");
    ProjectSettings.getInstance(project).setConfiguration(configuration);
    return project;
  }

  /** The components panel, once the analysis its tool window starts has ended. */
  static ComponentsPanel panel(Project project) throws Exception {
    // Subscribed before the tool window is fetched, so the end of the analysis cannot be missed.
    CountDownLatch ended = analysisEnds(project);
    AtomicReference<ComponentsPanel> panel = new AtomicReference<>();
    // Tool window content is read on the Swing thread; the first content must be the components
    // panel, or the cast throws.
    SwingUtilities.invokeAndWait(() -> panel.set((ComponentsPanel) ToolWindowManager.getInstance(project)
        .getToolWindow("Nexus IQ").getContentManager().getContent(0).getComponent()));
    // Waits at most ten seconds for the end event; the loop below then waits for as long as the
    // manager reports a run.
    ended.await(10, TimeUnit.SECONDS);
    while (ComponentAnalysisManager.getInstance(project).isRunning()) {
      Thread.sleep(10);
    }
    // Drains events already queued on the Swing thread, so the panel has applied the results
    // before it is returned.
    SwingUtilities.invokeAndWait(() -> { });
    return panel.get();
  }

  /** Counts down when the next analysis of the project is finished or canceled. */
  static CountDownLatch analysisEnds(Project project) {
    CountDownLatch ended = new CountDownLatch(1);
    // A dynamic proxy implements every method of the listener interface, so only the two end
    // events need handling; the connection is tied to the project and goes away with it.
    project.getMessageBus().connect(project).subscribe(ComponentAnalysisListener.TOPIC, (ComponentAnalysisListener) Proxy.newProxyInstance(
        ComponentAnalysisListener.class.getClassLoader(), new Class<?>[]{ComponentAnalysisListener.class}, (proxy, method, args) -> {
          // Matched by method name; calls to any other listener method do nothing.
          if (method.getName().equals("analysisCanceled") || method.getName().equals("analysisFinished")) {
            ended.countDown();
          }
          return null;
        }));
    return ended;
  }

  /**
   * Returns the first component of the type, searching each child's subtree before the next child,
   * or null if there is none. Example: a panel whose first child is a scroll pane holding a table
   * and whose second child is a table yields the table inside the scroll pane.
   */
  static <T> T find(Container container, Class<T> type) {
    for (java.awt.Component child : container.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      T found = child instanceof Container ? find((Container) child, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
