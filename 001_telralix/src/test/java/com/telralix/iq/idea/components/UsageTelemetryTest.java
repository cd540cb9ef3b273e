/*
 * Checks that usage counters kept by the analysis manager reach the server when the project
 * closes. The test starts the IqServerStandIn and the application, opens an empty project and
 * bumps the migration counter once. It then closes the project and asks the server over HTTP what
 * telemetry it received.
 */
package com.telralix.iq.idea.components;

import com.intellij.idea.Main;
import com.intellij.openapi.project.Project;
import com.telralix.iq.iqserver.IqServerStandIn;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.util.UserInteraction;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

class UsageTelemetryTest
{
  @TempDir
  Path temp;

  private final IqServerStandIn server = new IqServerStandIn(Path.of("../stubs/iq-server/data/sample.json"));

  UsageTelemetryTest() throws Exception {
  }

  @AfterEach
  void stop() {
    Main.stopApplication();
    server.stop();
  }

  @Test
  void sendsTheUsageCountersWhenTheProjectCloses() throws Exception {
    server.start(0);
    System.setProperty(Main.CONFIG_PATH, temp.resolve("config").toString());
    Main.startApplication();
    ApplicationSettings.Configuration configuration = new ApplicationSettings.Configuration();
    configuration.setIqServerUrl("http://localhost:" + server.getPort());
    configuration.setUsername("admin");
    configuration.setPassword("admin123");
    ApplicationSettings.getInstance().setConfiguration(configuration);
    Project project = Main.openProject(Files.createDirectories(temp.resolve("project")));
    // Increments the counter directly rather than performing a migration; this relies on the map
    // already holding an entry for this key.
    ComponentAnalysisManager.getInstance(project).getUserInteractionCountMap().get(UserInteraction.MIGRATION_PERFORMED).incrementAndGet();

    // Closing the project is what triggers sending, so the query below runs only afterwards.
    Main.closeProject(project);
    String telemetry = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
        URI.create("http://localhost:" + server.getPort() + "/stand-in/telemetry")).build(), HttpResponse.BodyHandlers.ofString()).body();
    // The reply must show the counter at 1 under migration_clicks and the v2 telemetry path it
    // arrived on; the whole reply is the failure message.
    assertTrue(telemetry.contains("\"migration_clicks\":1") && telemetry.contains("\"path\":\"/api/v2/telemetry\""), telemetry);
  }
}
