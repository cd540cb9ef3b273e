/*
 * Boots the whole service in-process with Dropwizard's test support. It runs against an
 * IqServerStandIn loaded from sample.json and uses a copy of config.yml rewritten for a temporary
 * directory and that server's port. Webhook tests post signed JSON to the ingest endpoint and then
 * poll the ROI endpoint until the reports appear, so their checks rest on polling rather than on
 * the 204 answer. All tests share one running application and database, so reports accumulate. The
 * test asserting exact totals therefore runs first, and the others match on their own stage.
 */
package com.telralix.iq.victoria;

import com.telralix.iq.iqserver.IqServerStandIn;

import io.dropwizard.testing.ConfigOverride;
import io.dropwizard.testing.DropwizardTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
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
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the service from its config.yml against the IQ server stand-in and its sample data (ports, paths and
 * servers on localhost replaced) and exercises each job.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VictoriaApplicationTest
{
  /**
   * The webhook helper swaps the quoted "build" to make other stages; only the stage value is
   * exactly that string, so nothing else in the body changes.
   */
  private static final String EVALUATION = "{\"applicationEvaluation\":{\"ownerId\":\"5e1d0c3b8a9f4e2d9c7b6a5f4e3d2c1b\","
      + "\"stage\":\"build\",\"policyEvaluationId\":\"pe-1\",\"evaluationDate\":\"2024-01-02T03:04:05.000Z\"}}";

  @TempDir
  static Path dir;

  private static Path config;

  private static IqServerStandIn iqServer;

  private static DropwizardTestSupport<VictoriaConfiguration> app;

  /**
   * A default HttpClient does not follow redirects, which faviconLeadsToTheIcon needs in order to
   * see the 303.
   */
  private static final HttpClient http = HttpClient.newHttpClient();

  @BeforeAll
  static void start() throws Exception {
    // These relative paths, and config.yml below, assume the working directory is the module
    // directory.
    iqServer = new IqServerStandIn(Paths.get("../stubs/iq-server/data/sample.json"));
    // Started on port 0, with the bound port read back through getPort for the config rewrite.
    iqServer.start(0);
    config = dir.resolve("config.yml");
    // Three exact text replacements: the parent-directory placeholder becomes an absolute path,
    // the data directory becomes the temp dir, and the server URL on port 8070 gets the actual
    // port. If config.yml stops containing one of these strings, that replace does nothing and the
    // app silently uses the value from the file.
    Files.writeString(config, Files.readString(Paths.get("config.yml"))
        .replace("${PWD}/..", Paths.get("..").toAbsolutePath().normalize().toString())
        .replace("./target/data", dir.toString())
        .replace("http://localhost:8070", "http://localhost:" + iqServer.getPort()));
    // Port 0 lets both connectors bind to any free port; tests read the ports back with
    // getLocalPort and getAdminPort. The WARN level suppresses INFO logging.
    app = new DropwizardTestSupport<>(VictoriaApplication.class, config.toString(),
        ConfigOverride.config("server.applicationConnectors[0].port", "0"),
        ConfigOverride.config("server.adminConnectors[0].port", "0"),
        ConfigOverride.config("logging.level", "WARN"));
    // Starts the application. This must finish before any test sends a request.
    app.before();
  }

  @AfterAll
  static void stop() {
    app.after();
    iqServer.stop();
  }

  /**
   * Takes the port as an argument so one helper serves both the application and the admin
   * connector.
   */
  private static HttpResponse<String> get(final int port, final String path) throws Exception {
    return http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  private static HttpResponse<String> post(final String path, final String body, final String... headers)
      throws Exception
  {
    return http.send(request(path, body, headers), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * Always posts with a JSON content type. Extra headers come as name and value pairs.
   * HttpRequest.Builder.headers throws IllegalArgumentException for an empty or odd-length array,
   * hence the length check.
   */
  private static HttpRequest request(final String path, final String body, final String... headers) {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + app.getLocalPort() + path))
        .header("Content-Type", "application/json")
        .POST(HttpRequest.BodyPublishers.ofString(body));
    if (headers.length > 0) {
      request.headers(headers);
    }
    return request.build();
  }

  /**
   * HMAC-SHA256 of the UTF-8 body, keyed by the UTF-8 secret, as lowercase hex. The exact body
   * string that is posted must be signed, since any byte change alters the digest.
   */
  private static String sign(final String body, final String secret) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
    return HexFormat.of().formatHex(mac.doFinal(body.getBytes(UTF_8)));
  }

  @Test
  void appPageAnswersRootAndUnknownPaths() throws Exception {
    // The last path matches no file, yet it must still get the same HTML page.
    for (String path : new String[]{"/", "/index.html", "/reports/42"}) {
      HttpResponse<String> response = get(app.getLocalPort(), path);
      assertEquals(200, response.statusCode(), path);
      assertTrue(response.body().contains("<title>victoria</title>"), path);
    }
  }

  @Test
  void faviconLeadsToTheIcon() throws Exception {
    HttpResponse<String> response = get(app.getLocalPort(), "/favicon.ico");
    // The icon comes from the URI in the Location header of the 303. Byte 0 being 0 and byte 2
    // being 1 match the ICO header: a reserved zero, then image type 1 for an icon.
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
    // The expected value is the build's snapshot version, so this string must change whenever the
    // project version does.
    assertTrue(response.body().contains("\"version\":\"1.0.0-SNAPSHOT\""), response.body());
  }

  @Test
  void swaggerListsTheDocumentedResources() throws Exception {
    String body = get(app.getLocalPort(), "/swagger.json").body();
    assertTrue(body.contains("\"/api/v1/ingest\""), body);
    assertTrue(body.contains("\"/api/v1/version\""), body);
    // The internal ROI resource must stay out of the published spec, while the v1 resources appear
    // in it.
    assertFalse(body.contains("/api/internal/roi"), body);
  }

  @Test
  void migrateCommandCreatesTheSchema() throws Exception {
    // A separate application instance runs the migrate command. The dw.-prefixed system property
    // is a Dropwizard config override that redirects it to a fresh H2 file in the temp dir.
    String url = "jdbc:h2:" + dir.resolve("migrated");
    String key = "dw.database.dataSource.url";
    String previous = System.getProperty(key);
    System.setProperty(key, url);
    try {
      new VictoriaApplication().run("victoria", "migrate", config.toString());
    }
    finally {
      // Restores or clears the property, so later code in this JVM is not pointed at the migrated
      // database.
      if (previous == null) {
        System.clearProperty(key);
      }
      else {
        System.setProperty(key, previous);
      }
    }
    // Both table names must appear in INFORMATION_SCHEMA.TABLES, in upper case, for the count to
    // reach 2.
    try (Connection connection = DriverManager.getConnection(url, "sa", "");
         ResultSet tables = connection.createStatement().executeQuery(
             "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME IN ('REPORTS', 'REPORT_CONSTITUENTS')")) {
      tables.next();
      assertEquals(2, tables.getInt(1));
    }
  }

  /**
   * Posts a signed webhook for the sample application's report of that stage; gives the ROI once it holds
   * {@code until}.
   */
  private static String webhook(final String stage, final String until) throws Exception {
    // The delivery header is set to the stage, so each stage's post carries its own delivery id.
    String body = EVALUATION.replace("\"build\"", "\"" + stage + "\"");
    assertEquals(204, post("/api/v1/ingest", body, "X-Nexus-Webhook-ID", "iq:applicationEvaluation",
        "X-Nexus-Webhook-Delivery", stage, "X-Nexus-Webhook-Signature", sign(body, "sample-secret"),
        "X-Nexus-Webhook-Signature-Algorithm", "HmacSHA256").statusCode());
    // Polls up to 120 times at 500 ms, about 60 seconds, then returns whatever it last read. On a
    // timeout the caller's contains check fails and prints that body.
    String roi = "";
    for (int i = 0; i < 120 && !roi.contains(until); i++) {
      Thread.sleep(500);
      roi = get(app.getLocalPort(), "/api/internal/roi").body();
    }
    return roi;
  }

  @Test
  @Order(1) // counts all reports, so runs before the other webhooks store theirs
  void signedWebhooksEndInStoredReportsWithCounts() throws Exception {
    // two at once: evaluations share one dependency-check engine
    String signature = sign(EVALUATION, "sample-secret");
    // Both posts carry the same body and signature but different delivery ids, d-1 and d-2, so
    // they count as two deliveries.
    List<CompletableFuture<HttpResponse<String>>> posts = new ArrayList<>();
    for (String delivery : new String[]{"d-1", "d-2"}) {
      // Sent asynchronously, so both requests are in flight together.
      posts.add(http.sendAsync(request("/api/v1/ingest", EVALUATION, "X-Nexus-Webhook-ID", "iq:applicationEvaluation",
          "X-Nexus-Webhook-Delivery", delivery, "X-Nexus-Webhook-Signature", signature,
          "X-Nexus-Webhook-Signature-Algorithm", "HmacSHA256"), HttpResponse.BodyHandlers.ofString()));
    }
    for (CompletableFuture<HttpResponse<String>> response : posts) {
      // get() blocks until each response arrives.
      assertEquals(204, response.get().statusCode(), response.get().body());
    }

    // Expected totals: 2 reports with 2 components each give 4, and 3 vulnerabilities each give 6.
    // Per report, dc matches 2 of them, misses 1 and adds 1, so it finds 3. Summed over both
    // reports that gives dc 6 found, 4 true positives, 2 false negatives and 2 false positives.
    String roi = "";
    // Splitting with limit -1 keeps trailing empty parts, so the array length is the number of
    // DONE matches plus one. Length below 3 means polling continues until at least two reports
    // show DONE.
    for (int i = 0; i < 120 && roi.split("\"status\":\"DONE\"", -1).length < 3; i++) {
      Thread.sleep(500);
      roi = get(app.getLocalPort(), "/api/internal/roi").body();
    }
    // each: dependency-check finds CVE-2021-29425 (from POM evidence) and CVE-2021-44228 as the IQ server does,
    // misses CVE-2021-45046, and adds CVE-2021-45105
    assertTrue(roi.startsWith("{\"summary\":{\"reportCount\":2,\"componentCount\":4,\"vulnerabilityCount\":6,"
        + "\"constituents\":{\"dc\":{\"vulnerabilityCount\":6,\"truePositiveCount\":4,\"falseNegativeCount\":2,"
        + "\"falsePositiveCount\":2}}"), roi);
    // The ownerId sent in the body must come back as the applicationId of a DONE report.
    assertTrue(roi.contains("\"status\":\"DONE\",\"applicationId\":\"5e1d0c3b8a9f4e2d9c7b6a5f4e3d2c1b\""), roi);
  }

  @Test
  void webhooksWithoutValidSignatureOrHeadersAreRefused() throws Exception {
    String[] headers = {"X-Nexus-Webhook-ID", "iq:applicationEvaluation", "X-Nexus-Webhook-Delivery", "d-2"};
    // With no signature headers, and with a signature made with another secret, ingest answers
    // 500. A missing delivery header instead gives 400 with a message naming that header.
    assertEquals(500, post("/api/v1/ingest", EVALUATION, headers).statusCode());
    assertEquals(500, post("/api/v1/ingest", EVALUATION, "X-Nexus-Webhook-ID", "iq:applicationEvaluation",
        "X-Nexus-Webhook-Delivery", "d-3", "X-Nexus-Webhook-Signature", sign(EVALUATION, "other-secret"),
        "X-Nexus-Webhook-Signature-Algorithm", "HmacSHA256").statusCode());
    HttpResponse<String> missing = post("/api/v1/ingest", EVALUATION, "X-Nexus-Webhook-ID", "iq:applicationEvaluation");
    assertEquals(400, missing.statusCode());
    assertTrue(missing.body().contains("Missing header: X-Nexus-Webhook-Delivery"), missing.body());
  }

  @Test
  void reportWithoutComponentsIsNotLeftEvaluating() throws Exception {
    // Waits until a release-stage report shows up, then expects its status to be UNKNOWN.
    String roi = webhook("release", "\"stage\":\"release\"");
    assertTrue(roi.contains("\"status\":\"UNKNOWN\",\"applicationId\":\"5e1d0c3b8a9f4e2d9c7b6a5f4e3d2c1b\","
        + "\"stage\":\"release\""), roi);
  }

  @Test
  void proprietaryMavenComponentIsEvaluatedWithoutItsPom() throws Exception {
    // commons-io 2.6 as in the build report, but without POM evidence dependency-check misses CVE-2021-29425
    String counts = "\"stage\":\"stage-release\",\"evaluationDate\":\"2024-01-02T03:04:05.000Z\",\"componentCount\":1,"
        + "\"vulnerabilityCount\":1,\"constituents\":{\"dc\":{\"vulnerabilityCount\":0,\"truePositiveCount\":0,"
        + "\"falseNegativeCount\":1,\"falsePositiveCount\":0}}";
    // The wait condition is the whole expected fragment, so polling stops only once the counts
    // match. The report has 1 vulnerability, dc finds none, and so that 1 is a false negative.
    String roi = webhook("stage-release", counts);
    assertTrue(roi.contains(counts), roi);
  }

  @Test
  void roiGivesTheSummaryWithThePostedAssumptions() throws Exception {
    // The assumptions posted here appear at the end of the next ROI answer, so they are kept
    // between requests.
    assertEquals(204, post("/api/internal/roi/assumptions", "{\"hoursPerVulnerability\":2}").statusCode());
    String roi = get(app.getLocalPort(), "/api/internal/roi").body();
    // Only the start of the summary is checked, because the report count depends on which webhook
    // tests have already run.
    assertTrue(roi.startsWith("{\"summary\":{\"reportCount\":"), roi);
    assertTrue(roi.endsWith("\"assumptions\":{\"hoursPerVulnerability\":2}}"), roi);
  }

  @Test
  void watermarkIsDrawnFromTheLicenceContact() throws Exception {
    HttpResponse<byte[]> response = http.send(HttpRequest.newBuilder(
        URI.create("http://localhost:" + app.getLocalPort() + "/watermark")).build(), HttpResponse.BodyHandlers.ofByteArray());
    assertEquals(200, response.statusCode());
    assertEquals("image/png", response.headers().firstValue("Content-Type").orElseThrow());
    // ImageIO.read returns null for bytes it cannot decode, hence the assertNotNull.
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
    assertNotNull(image);
    assertTrue(image.getWidth() > 100);
  }

  @Test
  void healthChecksReportDatabaseAndIqServer() throws Exception {
    // Health checks are served on the admin connector, not on the application port.
    String body = get(app.getAdminPort(), "/healthcheck").body();
    assertTrue(body.contains("\"hibernate\":{\"healthy\":true}"), body);
    assertTrue(body.contains("\"iq-server\":{\"healthy\":true}"), body);

    int port = iqServer.getPort();
    // Stopping the server must turn the iq-server check unhealthy. The pattern leaves off the
    // closing brace, so fields that follow "healthy" still match.
    iqServer.stop();
    try {
      body = get(app.getAdminPort(), "/healthcheck").body();
      assertTrue(body.contains("\"iq-server\":{\"healthy\":false"), body);
    }
    finally {
      // A new instance is started on the same port, because the running app's config still points
      // there and later tests use it.
      iqServer = new IqServerStandIn(Paths.get("../stubs/iq-server/data/sample.json"));
      iqServer.start(port);
    }
  }
}
