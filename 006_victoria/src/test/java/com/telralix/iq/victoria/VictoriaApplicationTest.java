package com.telralix.iq.victoria;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.DropwizardTestSupport;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the service from its config.yml (ports, paths and servers on localhost replaced) and exercises each job.
 */
class VictoriaApplicationTest
{
  @TempDir
  static Path dir;

  private static Path config;

  private static DropwizardTestSupport<VictoriaConfiguration> app;

  private static final HttpClient http = HttpClient.newHttpClient();

  @BeforeAll
  static void start() throws Exception {
    config = dir.resolve("config.yml");
    Files.writeString(config, Files.readString(Paths.get("config.yml"))
        .replace("${PWD}/..", Paths.get("..").toAbsolutePath().normalize().toString())
        .replace("./target/data", dir.toString()));
    app = new DropwizardTestSupport<>(VictoriaApplication.class, config.toString(),
        ConfigOverride.config("server.applicationConnectors[0].port", "0"),
        ConfigOverride.config("server.adminConnectors[0].port", "0"),
        ConfigOverride.config("logging.level", "WARN"));
    app.before();
  }

  @AfterAll
  static void stop() {
    app.after();
  }

  private static HttpResponse<String> get(final int port, final String path) throws Exception {
    return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void appPageAnswersRootAndUnknownPaths() throws Exception {
    for (String path : new String[]{"/", "/index.html", "/reports/42"}) {
      HttpResponse<String> response = get(app.getLocalPort(), path);
      assertEquals(200, response.statusCode(), path);
      assertTrue(response.body().contains("<title>victoria</title>"), path);
    }
  }

  @Test
  void faviconLeadsToTheIcon() throws Exception {
    HttpResponse<String> response = get(app.getLocalPort(), "/favicon.ico");
    assertEquals(303, response.statusCode());
    URI icon = URI.create(response.headers().firstValue("Location").orElseThrow());
    HttpResponse<byte[]> asset = http.send(HttpRequest.newBuilder(icon).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, asset.statusCode());
    assertEquals(0, asset.body()[0]);
    assertEquals(1, asset.body()[2]);
  }

  @Test
  void versionAnswersTheBuildVersion() throws Exception {
    HttpResponse<String> response = get(app.getLocalPort(), "/api/v1/version");
    assertEquals(200, response.statusCode());
    assertTrue(response.body().contains("\"version\":\"1.0.0-SNAPSHOT\""), response.body());
  }

  @Test
  void swaggerListsTheDocumentedResources() throws Exception {
    String body = get(app.getLocalPort(), "/swagger.json").body();
    assertTrue(body.contains("\"/api/v1/ingest\""), body);
    assertTrue(body.contains("\"/api/v1/version\""), body);
    assertFalse(body.contains("/api/internal/roi"), body);
  }

  @Test
  void healthCheckReportsHibernateHealthy() throws Exception {
    String body = get(app.getAdminPort(), "/healthcheck").body();
    assertTrue(body.contains("\"hibernate\":{\"healthy\":true}"), body);
  }

  @Test
  void migrateCommandCreatesTheSchema() throws Exception {
    String url = "jdbc:h2:" + dir.resolve("migrated");
    String key = "dw.database.dataSource.url";
    String previous = System.getProperty(key);
    System.setProperty(key, url);
    try {
      new VictoriaApplication().run("victoria", "migrate", config.toString());
    }
    finally {
      if (previous == null) {
        System.clearProperty(key);
      }
      else {
        System.setProperty(key, previous);
      }
    }
    try (Connection connection = DriverManager.getConnection(url, "sa", "");
         ResultSet tables = connection.createStatement().executeQuery(
             "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME IN ('REPORTS', 'REPORT_CONSTITUENTS')")) {
      tables.next();
      assertEquals(2, tables.getInt(1));
    }
  }
}
