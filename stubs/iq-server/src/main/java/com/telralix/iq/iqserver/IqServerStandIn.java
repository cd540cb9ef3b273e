// Stand-in IQ server: serves the plug-in's and victoria's calls on localhost, answering from a JSON data file.
package com.telralix.iq.iqserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.iqserver.Data.App;
import com.telralix.iq.iqserver.Data.Entry;

public class IqServerStandIn
{
  private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

  private final Data data;

  /** The data file's folder; its maven2 folder holds the POMs served at /maven2/. */
  private final Path dataDir;

  /** Enhanced-scan requests seen per application and hash, until their result is given. */
  private final Map<String, Integer> polls = new ConcurrentHashMap<>();

  /** Every telemetry body received, with its path; read back at GET /stand-in/telemetry. */
  private final List<Map<String, Object>> telemetry = new CopyOnWriteArrayList<>();

  private HttpServer server;

  public IqServerStandIn(Path dataFile) throws IOException {
    try (Reader reader = Files.newBufferedReader(dataFile)) {
      this.data = GSON.fromJson(reader, Data.class);
    }
    this.dataDir = dataFile.toAbsolutePath().normalize().getParent();
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("usage: java -jar iq-server.jar PORT DATA_FILE");
      System.exit(2);
    }
    IqServerStandIn standIn = new IqServerStandIn(Path.of(args[1]));
    standIn.start(Integer.parseInt(args[0]));
    System.out.println("IQ server stand-in listening on http://localhost:" + standIn.getPort() + "/");
  }

  /** Starts listening on the loopback interface; port 0 picks a free port. */
  public void start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newFixedThreadPool(8));
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      boolean post = "POST".equals(exchange.getRequestMethod());
      String user = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
      boolean open = path.equals("/") || path.startsWith("/assets/") || path.equals("/stand-in/telemetry");
      if ("".equals(user) || (user == null && !open)) {
        exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"IQ server\"");
        send(exchange, 401, "text/plain", "Invalid credentials");
      }
      else if (data.maintenance && !open) {
        send(exchange, 503, "text/plain", "IQ server is in maintenance");
      }
      else if (post && !csrfTokenMatches(exchange)) {
        send(exchange, 403, "text/plain", "Missing or wrong CSRF token");
      }
      else {
        route(exchange, path, post);
      }
    }
    catch (Exception e) {
      send(exchange, 500, "text/plain", String.valueOf(e));
    }
    finally {
      exchange.close();
    }
  }

  /** The user name, null without credentials, "" for wrong credentials. */
  private String authenticate(String header) {
    if (header == null) {
      return null;
    }
    if (header.startsWith("Basic ")) {
      String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8)
          .split(":", 2);
      if (pair.length == 2 && pair[1].equals(data.users.get(pair[0]))) {
        return pair[0];
      }
    }
    return "";
  }

  /** A POST carries the CLM-CSRF-TOKEN cookie and the same value in the X-CSRF-TOKEN header. */
  private static boolean csrfTokenMatches(HttpExchange exchange) {
    String token = exchange.getRequestHeaders().getFirst("X-CSRF-TOKEN");
    List<String> cookies = exchange.getRequestHeaders().getOrDefault("Cookie", List.of());
    for (String header : cookies) {
      for (String cookie : header.split(";")) {
        String[] pair = cookie.trim().split("=", 2);
        if (pair.length == 2 && pair[0].equals("CLM-CSRF-TOKEN") && pair[1].equals(token)) {
          return true;
        }
      }
    }
    return false;
  }

  private void route(HttpExchange exchange, String path, boolean post) throws IOException {
    Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    Matcher m;
    if (post) {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      if ((m = match("/rest/ide/scan/enhanced/([^/]+)/([^/]+)", path)) != null) {
        enhancedScan(exchange, m.group(1), m.group(2), query, body);
      }
      else if (path.matches("/rest/ide/telemetry/[^/]+|/rest/ide/v2/telemetry/[^/]+|/api/v2/telemetry")) {
        telemetry.add(Map.of("path", path, "body", JsonParser.parseString(body)));
        send(exchange, 204, null, null);
      }
      else {
        send(exchange, 404, "text/plain", "Not found: " + path);
      }
      return;
    }
    if (path.equals("/")) {
      send(exchange, 200, "text/html; charset=UTF-8", "<html><body>IQ server stand-in</body></html>");
    }
    else if (path.startsWith("/assets/")) {
      asset(exchange, path);
    }
    else if (path.equals("/stand-in/telemetry")) {
      json(exchange, telemetry);
    }
    else if (path.matches("/rest/product/version/?")) {
      json(exchange, Map.of("version", data.version));
    }
    else if (path.equals("/rest/product/license")) {
      json(exchange, Map.of("contactEmail", data.contactEmail));
    }
    else if (path.equals("/rest/integration/applications")) {
      List<ApplicationSummary> summaries = new ArrayList<>();
      data.applications.forEach(a -> summaries.add(new ApplicationSummary(a.id, a.publicId, a.name)));
      json(exchange, new ApplicationSummaryList(summaries));
    }
    else if (path.equals("/rest/config/proprietary")) {
      App app = data.app(String.valueOf(query.get("applicationPublicId")));
      json(exchange, app == null ? new ProprietaryConfig() : app.proprietary);
    }
    else if ((m = match("/rest/ide/scan/simple/([^/]+)/([^/]+)", path)) != null) {
      if (app(exchange, m.group(1)) != null) {
        simpleScan(exchange, m.group(2), query);
      }
    }
    else if ((m = match("/rest/ide/scan/coordinates/([^/]+)", path)) != null) {
      if (app(exchange, m.group(1)) != null) {
        coordinates(exchange, identifier(query));
      }
    }
    else if ((m = match("/rest/ide/componentDetails/application/([^/]+)(/allVersions)?", path)) != null) {
      if (app(exchange, m.group(1)) != null) {
        componentDetails(exchange, m.group(2) != null, identifier(query), query);
      }
    }
    else if (path.startsWith("/maven2/")) {
      pom(exchange, dataDir.resolve(path.substring(1)).normalize());
    }
    else {
      VictoriaApi.route(this, exchange, path);
    }
  }

  /** A POM from the maven2 folder beside the data file (victoria's dependency-check evidence). */
  private void pom(HttpExchange exchange, Path file) throws IOException {
    if (file.startsWith(dataDir.resolve("maven2")) && Files.isRegularFile(file)) {
      send(exchange, 200, "application/xml", Files.readString(file));
    }
    else {
      send(exchange, 404, "text/plain", "Not found: " + file.getFileName());
    }
  }

  private void simpleScan(HttpExchange exchange, String hash, Map<String, String> query) throws IOException {
    if ("true".equals(query.get("proprietary"))) {
      json(exchange, new IdeMatchedComponent(null, "unknown", false, null));
      return;
    }
    Entry entry = data.byHash(hash);
    json(exchange, entry == null
        ? new IdeMatchedComponent(null, "unknown", true, null)
        : new IdeMatchedComponent(entry.componentIdentifier, "exact", true, data.alerts(entry)));
  }

  /**
   * Asks the client to wait as often as the data file's enhancedPolls says, then identifies the archive: by the content
   * hash of an entry (a nested known archive), else by its file name, both as "similar".
   */
  private void enhancedScan(HttpExchange exchange, String app, String hash, Map<String, String> query, String body)
      throws IOException
  {
    if (data.app(app) == null) {
      send(exchange, 404, "text/plain", "Application not found: " + app);
      return;
    }
    String key = app + '/' + hash;
    int seen = polls.merge(key, 1, Integer::sum);
    if (seen <= data.enhancedPolls) {
      json(exchange, IdeMatchedComponent.pending(1));
      return;
    }
    polls.remove(key);
    Entry entry = null;
    if (!"true".equals(query.get("proprietary"))) {
      for (JsonElement scanned : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("entries")) {
        JsonElement content = scanned.getAsJsonObject().getAsJsonObject("hashes").get("content");
        if (entry == null && content != null) {
          entry = data.byHash(content.getAsString());
        }
      }
      if (entry == null && query.get("filename") != null) {
        entry = data.byFileName(query.get("filename"));
      }
    }
    json(exchange, entry == null
        ? new IdeMatchedComponent(null, "unknown", false, null)
        : new IdeMatchedComponent(entry.componentIdentifier, "similar", false, data.alerts(entry)));
  }

  private void coordinates(HttpExchange exchange, ComponentIdentifier identifier) throws IOException {
    List<IdeMatchedComponent> matches = new ArrayList<>();
    for (Entry entry : data.matching(identifier)) {
      matches.add(new IdeMatchedComponent(entry.componentIdentifier, "exact", false, data.alerts(entry)));
    }
    if (matches.isEmpty()) {
      matches.add(new IdeMatchedComponent(identifier, "unknown", false, null));
    }
    json(exchange, matches);
  }

  /** Details or all versions of the identified component; the hash is used only when the identifier is unknown. */
  private void componentDetails(HttpExchange exchange, boolean allVersions, ComponentIdentifier identifier,
                                Map<String, String> query) throws IOException
  {
    if (identifier == null) {
      send(exchange, 400, "text/plain", "componentIdentifier is required");
      return;
    }
    if (allVersions) {
      json(exchange, data.versions(identifier));
      return;
    }
    List<Entry> entries = data.matching(identifier);
    Entry entry = entries.isEmpty() ? data.byHash(String.valueOf(query.get("hash"))) : entries.get(0);
    if (entry == null) {
      json(exchange, data.details(new Entry(), identifier, "unknown"));
    }
    else {
      json(exchange, data.details(entry, entry.componentIdentifier, query.getOrDefault("matchState", "exact")));
    }
  }

  private void asset(HttpExchange exchange, String path) throws IOException {
    try (InputStream in = path.contains("..") ? null : getClass().getResourceAsStream(path)) {
      if (in == null) {
        send(exchange, 404, "text/plain", "Not found: " + path);
      }
      else {
        send(exchange, 200, path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream",
            new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
  }

  Data data() {
    return data;
  }

  /** The application, or null after answering 404. */
  App app(HttpExchange exchange, String publicId) throws IOException {
    App app = data.app(publicId);
    if (app == null) {
      send(exchange, 404, "text/plain", "Application not found: " + publicId);
    }
    return app;
  }

  private static ComponentIdentifier identifier(Map<String, String> query) {
    String json = query.get("componentIdentifier");
    return json == null ? null : GSON.fromJson(json, ComponentIdentifier.class);
  }

  private static Matcher match(String regex, String path) {
    Matcher m = Pattern.compile(regex).matcher(path);
    return m.matches() ? m : null;
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        String[] kv = pair.split("=", 2);
        query.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return query;
  }

  static void json(HttpExchange exchange, Object body) throws IOException {
    send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(body));
  }

  static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
    if (body == null) {
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }
}
