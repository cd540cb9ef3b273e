/*
 * Tests IqClient against a local IQ server that serves sample.json. Before each test, start() runs
 * the server on a free port and starts the IDE application with its config in the temp folder. It
 * then creates a client and a jar component holding one class under com/example/acme. After each
 * test, the client, the application and the server are shut down in that order.
 */
package com.telralix.iq.idea.client;

import com.intellij.idea.Main;
import com.intellij.openapi.vfs.VfsUtil;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.iqserver.IqServerStandIn;

import java.io.InterruptedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The IQ client against the IQ server stand-in (sample data). */
class IqClientTest
{
  @TempDir
  Path temp;

  /**
   * The path is relative to the working directory, so the tests must run from a directory where
   * ../stubs exists.
   */
  private final IqServerStandIn server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));

  private IqClient client;

  private Component jar;

  IqClientTest() throws Exception {
  }

  @BeforeEach
  void start() throws Exception {
    // Port 0 lets the system choose a free port; getPort() reads the port that was actually used.
    server.start(0);
    // The config path must be set before startApplication so the application's settings go into
    // this test's temp folder.
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Main.startApplication();
    client = IqClientFactory.getInstance().create(false, "admin", "admin123".toCharArray(),
        URI.create("http://localhost:" + server.getPort()));
    Path file = temp.resolve("acme-tools.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(file))) {
      // The entry's package, com.example.acme, is what the proprietary check compares against each
      // application's settings.
      out.putNextEntry(new JarEntry("com/example/acme/Tool.class"));
    }
    // Passing true makes the virtual file system refresh, so it sees the jar that was just
    // written.
    jar = new Component(VfsUtil.findFileByIoFile(file.toFile(), true));
  }

  @AfterEach
  void stop() throws Exception {
    client.close();
    Main.stopApplication();
    server.stop();
  }

  @Test
  void eachApplicationHasItsOwnProprietaryPackages() throws Exception {
    jar.setApplicationId("web-portal");
    // With web-portal, the sample data does not treat the jar's package as proprietary.
    assertFalse(client.isComponentProprietary(jar));
    // the sample's sandbox-application takes com.example.acme as proprietary
    jar.setApplicationId("sandbox-application");
    assertTrue(client.isComponentProprietary(jar));
  }

  @Test
  void anInterruptStopsWaitingForTheEnhancedMatch() throws Exception {
    jar.setApplicationId("sandbox-application");
    CompletableFuture<Object> match = new CompletableFuture<>();
    // Runs in its own thread because getComponentMatchEnhanced blocks while polling. The future
    // carries the result or the exception back to the test thread.
    Thread polling = new Thread(() -> {
      try {
        match.complete(client.getComponentMatchEnhanced(jar));
      }
      catch (Exception e) {
        match.completeExceptionally(e);
      }
    });
    polling.start();
    // the stand-in first answers with a wait of one second
    Thread.sleep(500);
    // At 500 ms the thread is in the middle of the one-second wait. The interrupt must end polling
    // with an InterruptedIOException.
    polling.interrupt();
    // match.get wraps the thread's exception in ExecutionException, and the 10-second limit keeps
    // a stuck poll from hanging the test.
    ExecutionException failure = assertThrows(ExecutionException.class, () -> match.get(10, TimeUnit.SECONDS));
    assertInstanceOf(InterruptedIOException.class, failure.getCause());
  }
}
