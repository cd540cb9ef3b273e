/*
 * Base class for analysis tests. analyze() starts the sample IQ server and opens the folder as a
 * project. It sets the server URL and credentials for the whole application and the application id
 * for the project, subscribes to analysis events, starts the analysis and waits for it to finish.
 * The server is stopped in a finally block, and the IDE application is stopped after each test.
 * run and find are helpers for subclasses.
 */
package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Opens a project folder in the stand-in IDE and analyses it against the IQ server stand-in (sample data). */
public abstract class AnalysisFixture
{
  @TempDir
  protected Path temp;

  @AfterEach
  void stop() {
    Main.stopApplication();
  }

  /**
   * The config directory lives in the per-test temp folder, so tests do not share IDE settings.
   */
  protected Path config() {
    return temp.resolve("config");
  }

  /** The components the analysis of the folder's project reports as analysed. */
  protected List<Component> analyze(final Path folder) throws Exception {
    IqServerStandIn iq = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));
    iq.start(0);
    try {
      // Must be set before openProject, which starts the application that reads it.
      System.setProperty(Main.CONFIG_PATH, config().toString());
      Project project = Main.openProject(folder);
      ApplicationSettings.Configuration server = new ApplicationSettings.Configuration();
      server.setIqServerUrl("http://localhost:" + iq.getPort());
      server.setUsername("admin");
      server.setPassword("admin123");
      ApplicationSettings.getInstance().setConfiguration(server);
      ProjectSettings.Configuration application = new ProjectSettings.Configuration();
      application.setApplicationId("sandbox-application");
      ProjectSettings.getInstance(project).setConfiguration(application);

      // CopyOnWriteArrayList because the analyzed callbacks may come from another thread than the
      // one that reads the list.
      List<Component> analyzed = new CopyOnWriteArrayList<>();
      CompletableFuture<List<Component>> finished = new CompletableFuture<>();
      // Subscribes before analyze() so that no event is missed. The connection is tied to the
      // project and ends with it.
      project.getMessageBus().connect(project).subscribe(ComponentAnalysisListener.TOPIC, new ComponentAnalysisListener()
      {
        public void analysisStarted() { }

        public void discovered(final Collection<Component> components) { }

        public void analyzing(final Component component) { }

        public void analyzed(final Component component) { analyzed.add(component); }

        // Completes with the components collected so far; analyzed events that arrive after this
        // are not part of the result.
        public void analysisFinished(final ComponentAnalyzer.Result result) { finished.complete(analyzed); }

        // A cancel fails the future, so get() throws an ExecutionException wrapping this
        // AssertionError.
        public void analysisCanceled() { finished.completeExceptionally(new AssertionError("analysis canceled")); }
      });
      ComponentAnalysisManager.getInstance(project).analyze();
      // Waits at most two minutes; a longer analysis makes get() throw a TimeoutException.
      return finished.get(2, TimeUnit.MINUTES);
    }
    finally {
      iq.stop();
    }
  }

  protected static void run(final Path dir, final String... command) throws Exception {
    // Stderr is merged into stdout and both are discarded, so a failing command shows up only as
    // its command line in the assertion message.
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
        .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    // The command must exit with status 0.
    assertEquals(0, process.waitFor(), String.join(" ", command));
  }

  protected static Component find(final List<Component> components, final String name) {
    // Returns the first component with exactly that name and throws NoSuchElementException when
    // there is none.
    return components.stream().filter(c -> name.equals(c.getName())).findFirst().orElseThrow();
  }
}
