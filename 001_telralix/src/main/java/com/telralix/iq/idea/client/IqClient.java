package com.telralix.iq.idea.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.reflect.TypeToken;
import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.clm.dto.model.ide.ScannedComponent;
import com.telralix.insight.ide.scan.ArchiveReader;
import com.telralix.insight.ide.scan.Digester;
import com.telralix.insight.ide.scan.ProprietaryComponentDetector;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.Json;
import com.telralix.iq.idea.util.UserInteraction;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.jetbrains.annotations.NonNls;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sonatype IQ client.
 */
public class IqClient
    extends Client
{
  @NonNls
  private static final Logger log = LoggerFactory.getLogger(IqClient.class);

  private static final String ENDPOINT_APPLICATIONS = "/rest/integration/applications";

  private static final String ENDPOINT_PROPRIETARY = "/rest/config/proprietary";

  private static final String ENDPOINT_SCAN = "/rest/ide/scan/%s/%s/%s";

  private static final String ENDPOINT_COORDINATES_SCAN = "/rest/ide/scan/coordinates/%s";

  private static final String ENDPOINT_COMPONENT_DETAILS = "/rest/ide/componentDetails/application/%s";

  private static final String ENDPOINT_PRODUCT_VERSION = "/rest/product/version/";

  private static final String ENDPOINT_TELEMETRY_V1 = "/rest/ide/telemetry/%s";

  private static final String ENDPOINT_TELEMETRY_V2 = "/rest/ide/v2/telemetry/%s";

  private static final String ENDPOINT_UI_TELEMETRY = "/api/v2/telemetry";

  private static final String ASSETS_PATH = "/assets/version-graph/ide/idea/";

  private static final String PARAM_FILENAME = "filename";

  private static final String PARAM_ENHANCED = "enhanced";

  private static final String PARAM_GOAL = "goal";

  public static final String PARAM_PROPRIETARY = "proprietary";

  public static final String PARAM_COMPONENT_IDENTIFIER = "componentIdentifier";

  public static final String PARAM_MATCH_STATE = "matchState";

  public static final String PARAM_HASH = "hash";

  private static final String PARAM_APPLICATION_PUBLIC_ID = "applicationPublicId";

  private static final String MINIMAL_IQ_VERSION_FOR_TELEMETRY_V2 = "1.145";

  private static final String MINIMAL_IQ_VERSION_FOR_UI_TELEMETRY = "1.178";

  private final URI iqServerUrl;

  private final Digester digester;

  private final Map<String, ProprietaryComponentDetector> proprietaryComponentDetectors = new ConcurrentHashMap<>();

  private String iqServerVersion;

  IqClient(CloseableHttpClient httpClient, URI iqServerUrl,
           CredentialsProvider credentialsProvider)
  {
    super(httpClient, credentialsProvider);
    this.iqServerUrl = iqServerUrl;
    this.digester = new Digester(log);
    this.iqServerVersion = StringUtils.EMPTY;
  }

  /**
   * See {@link #fetchApplicationSummaries(HttpGet)}.
   */
  public HttpGet prepareFetchApplicationSummariesRequest() throws URISyntaxException {
    URI uri = new URIBuilder(iqServerUrl)
        .setPath(iqServerUrl.getPath() + ENDPOINT_APPLICATIONS)
        .setParameter(PARAM_GOAL, "EVALUATE_COMPONENT")
        .build()
        .normalize();

    return new HttpGet(uri);
  }

  /**
   * Returns a list of application summaries, executing the HttpGet which may have been built beforehand
   * using {@link #prepareFetchApplicationSummariesRequest()}.
   */
  public List<ApplicationSummary> fetchApplicationSummaries(final HttpGet httpGet) throws IOException {
    log.info("Fetching application summaries");

    return convertJson(execute(httpGet), ApplicationSummaryList.class)
        .getApplicationSummaries();
  }

  public List<ApplicationSummary> fetchApplicationSummaries() throws IOException, URISyntaxException {
    return fetchApplicationSummaries(prepareFetchApplicationSummariesRequest());
  }

  /**
   * Checks that the server serves the IDE pages to these credentials; failures arrive as {@link
   * org.apache.http.client.HttpResponseException} or {@link IOException}.
   */
  public void checkAssetsUrl() throws IOException {
    try {
      get(getComponentSummaryUrl(iqServerUrl));
    }
    catch (URISyntaxException e) {
      throw new IOException("Invalid URI.", e);
    }
  }

  /**
   * The server's component summary page.
   */
  public static URI getComponentSummaryUrl(final URI iqServerUri) throws URISyntaxException {
    return new URIBuilder(iqServerUri).setPath(iqServerUri.getPath() + ASSETS_PATH + "index.html").build().normalize();
  }

  public static ComponentDetailsUriBuilder getComponentDetailsUriBuilder(final URI iqServerUri) {
    return new ComponentDetailsUriBuilder(iqServerUri);
  }

  /**
   * Builds the server's component details page URL; the component identifier is its sixth query parameter.
   */
  public static class ComponentDetailsUriBuilder
  {
    private final URI iqServerUri;

    private String applicationId;

    private boolean proprietary;

    private ComponentIdentifier componentIdentifier;

    private String hash;

    private String matchState;

    ComponentDetailsUriBuilder(final URI iqServerUri) {
      this.iqServerUri = iqServerUri;
    }

    public ComponentDetailsUriBuilder withApplicationId(final String applicationId) {
      this.applicationId = applicationId;
      return this;
    }

    public ComponentDetailsUriBuilder withProprietary(final boolean proprietary) {
      this.proprietary = proprietary;
      return this;
    }

    public ComponentDetailsUriBuilder withComponentIdentifier(final ComponentIdentifier componentIdentifier) {
      this.componentIdentifier = componentIdentifier;
      return this;
    }

    public ComponentDetailsUriBuilder withHash(final String hash) {
      this.hash = hash;
      return this;
    }

    public ComponentDetailsUriBuilder withMatchState(final String matchState) {
      this.matchState = matchState;
      return this;
    }

    public URI build() throws URISyntaxException {
      URIBuilder uriBuilder = new URIBuilder(iqServerUri)
          .setPath(iqServerUri.getPath() + ASSETS_PATH + "viewdetails.html")
          .setParameter("deferLoad", "true")
          .setParameter("appId", applicationId)
          .setParameter("instanceId", InstanceIdProvider.getInstanceId())
          .setParameter(PARAM_HASH, hash)
          .setParameter(PARAM_PROPRIETARY, Boolean.toString(proprietary))
          .setParameter(PARAM_COMPONENT_IDENTIFIER, Json.convert(componentIdentifier));
      if (matchState != null) {
        uriBuilder.setParameter(PARAM_MATCH_STATE, matchState);
      }
      return uriBuilder.build().normalize();
    }
  }

  /**
   * Obtain a match for the given component, used for fast basic matching .
   */
  public IdeMatchedComponent getComponentMatch(Component component) throws IOException {
    URI uri = makeMatchUrl(component, false);
    return get(uri, IdeMatchedComponent.class);
  }

  /**
   * Obtain a match for the given component, requests enhanced matching, scans the component for hashes.
   */
  public IdeMatchedComponent getComponentMatchEnhanced(Component component) throws IOException {
    File file = component.asFile();
    ScannedComponent scannedComponent = scan(file);

    // start with the enhanced-match url
    URI enhancedUrl = makeMatchUrl(component, true);

    // keep polling for enhanced-match results
    for (; ; ) {
      // submit the component for scanning and matching
      IdeMatchedComponent match = post(enhancedUrl, scannedComponent, IdeMatchedComponent.class);

      // any state provides a usable result, if null the request was accepted and component is under analysis
      if (match.getMatchState() != null) {
        return match;
      }

      // sleep for the advised amount of time and poll for result
      int delay = match.getWaitDelta();
      log.debug("Waiting {}s for enhanced match result for: {}", delay, component);
      try {
        TimeUnit.SECONDS.sleep(delay);
      }
      catch (InterruptedException e) {
        // log, restore the interrupt flag and stop polling
        log.warn("Unexpected interrupted exception", e);
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("Interrupted while waiting for enhanced match result for: " + component);
      }
    }
  }

  /**
   * Index the archive behind the given component and check if it's proprietary.
   */

  public boolean isComponentProprietary(Component component) throws IOException {
    // Reading index of the given files
    File file = component.asFile();
    Set<String> packages = ArchiveReader.index(file);

    // Check if package is proprietary
    for (String packagePath : packages) {
      boolean proprietary = getProprietaryComponentDetector(component.getApplicationId())
          .isProprietary(packagePath);

      if (proprietary) {
        // Component is proprietary if any entry is proprietary
        log.debug("Found proprietary component: {}", component);
        return true;
      }
    }

    // Component is not proprietary if none of its entries is proprietary
    return false;
  }

  /**
   * Returns a detector for identifying proprietary components based on proprietary config for a given application.
   *
   * @param applicationId The ID of an application
   * @return ProprietaryComponentDetector A detector initialized with config
   */
  @VisibleForTesting
  ProprietaryComponentDetector getProprietaryComponentDetector(final String applicationId) throws IOException {
    ProprietaryComponentDetector detector = proprietaryComponentDetectors.get(applicationId);
    if (detector != null) {
      return detector;
    }

    try {
      URI uri = new URIBuilder(iqServerUrl)
          .setPath(iqServerUrl.getPath() + ENDPOINT_PROPRIETARY)
          .addParameter(PARAM_GOAL, "EVALUATE_COMPONENT")
          .addParameter(PARAM_APPLICATION_PUBLIC_ID, applicationId)
          .build()
          .normalize();

      ProprietaryConfig config = get(uri, ProprietaryConfig.class);
      ProprietaryComponentDetector pcd =
          new ProprietaryComponentDetector(config.getPackages(), config.getRegexes());

      proprietaryComponentDetectors.put(applicationId, pcd);
      return pcd;
    }
    catch (URISyntaxException e) {
      throw new IOException("Invalid URI.", e);
    }
  }

  /**
   * Obtain {@link IdeMatchedComponent match-results} for the given component.
   *
   * @param componentIdentifier component identifier
   * @param applicationId       sonatype IQ application ID
   * @return Matching component for the given identifier
   * @throws IOException When results cannot be obtained
   */
  public List<IdeMatchedComponent> getComponentMatch(final ComponentIdentifier componentIdentifier,
                                                     final String applicationId) throws IOException {
    try {
      String path = String.format(ENDPOINT_COORDINATES_SCAN, applicationId);
      URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
          .setPath(iqServerUrl.getPath() + path)
          .setParameter(PARAM_PROPRIETARY, "false")
          .setParameter(PARAM_COMPONENT_IDENTIFIER, Json.convert(componentIdentifier));

      URI uri = uriBuilder.build().normalize();
      Type type = TypeToken.getParameterized(List.class, IdeMatchedComponent.class).getType();
      return get(uri, type);
    }
    catch (URISyntaxException e) {
      throw new IOException("Invalid URI.", e);
    }
  }

  /**
   * Obtain {@link NamedComponentDetails details} for the given component.
   *
   * @param applicationPublicId IQ application ID
   * @param componentIdentifier component identifier
   * @param matchState          component match state
   * @param hash                hash code for binary component or null otherwise
   * @return Component details {@link NamedComponentDetails} for the given component.
   */
  public NamedComponentDetails getComponentDetails(final String applicationPublicId,
                                                   final ComponentIdentifier componentIdentifier,
                                                   final String matchState, final String hash,
                                                   final boolean proprietary)
      throws IOException, URISyntaxException
  {
    String path = String.format(ENDPOINT_COMPONENT_DETAILS, applicationPublicId);
    URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
        .setPath(iqServerUrl.getPath() + path)
        .setParameter(PARAM_COMPONENT_IDENTIFIER, Json.convert(componentIdentifier));

    if (StringUtils.isNotBlank(matchState)) {
      uriBuilder.addParameter(PARAM_MATCH_STATE, matchState);
    }

    if (StringUtils.isNotBlank(hash)) {
      uriBuilder.addParameter(PARAM_HASH, hash);
    }

    if (proprietary) {
      uriBuilder.addParameter(PARAM_PROPRIETARY, "true");
    }

    URI uri = uriBuilder.build().normalize();
    return get(uri, NamedComponentDetails.class);
  }

  /**
   * Obtain {@link ComponentVersionInfo component version info} for the given component.
   *
   * @param applicationPublicId IQ application ID
   * @param componentIdentifier component identifier
   * @return Component details {@link ComponentVersionInfo} for the given component.
   */
  public ComponentVersionInfo getComponentVersionInfo(final String applicationPublicId,
                                                      final ComponentIdentifier componentIdentifier)
      throws IOException, URISyntaxException
  {
    String path = String.format(ENDPOINT_COMPONENT_DETAILS, applicationPublicId);
    URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
        .setPath(iqServerUrl.getPath() + path + "/allVersions")
        .setParameter(PARAM_COMPONENT_IDENTIFIER, Json.convert(componentIdentifier));

    URI uri = uriBuilder.build().normalize();
    return get(uri, ComponentVersionInfo.class);
  }

  /**
   * Send telemetry to the server, i.e. theme information from the local IDE as well as component match counts.
   * Older servers only receive the component counts.
   *
   * @param attributesMap map of telemetry attributes
   * @param applicationId application Id
   */
  public void sendTelemetry(final Map<String, Object> attributesMap, final String applicationId) {
    if (isIqVersionOnOrAfter(MINIMAL_IQ_VERSION_FOR_TELEMETRY_V2)) {
      sendTelemetryV2(attributesMap, applicationId);
    }
    else {
      sendTelemetryV1((Map<String, AtomicInteger>) attributesMap.get("component_counts"), applicationId);
    }
  }

  private void sendTelemetryV1(final Map<String, AtomicInteger> componentCounts, final String applicationId) {
    try {
      String path = String.format(ENDPOINT_TELEMETRY_V1, applicationId);
      URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
          .setPath(iqServerUrl.getPath() + path);

      URI uri = uriBuilder.build().normalize();
      post(uri, componentCounts);
      log.debug("Sent telemetry analysis counts: {}", componentCounts);
    }
    catch (Exception e) {
      log.warn("Cannot send telemetry to IQ Server: {}", e.getMessage());
    }
  }

  private void sendTelemetryV2(final Map<String, Object> attributesMap, final String applicationId) {
    try {
      String path = String.format(ENDPOINT_TELEMETRY_V2, applicationId);
      URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
          .setPath(iqServerUrl.getPath() + path);

      URI uri = uriBuilder.build().normalize();
      post(uri, attributesMap);
      log.debug("Sent telemetry analysis counts: {}, IDE theme is: {}",
          attributesMap.get("component_counts"), attributesMap.get("ide_theme"));
    }
    catch (Exception e) {
      log.warn("Cannot send telemetry to IQ Server: {}", e.getMessage());
    }
  }

  /**
   * send user interaction telemetry
   *
   * @param userInteractionMap map of user interaction with its number of actions
   */
  public void sendUserInteractionTelemetry(final Map<UserInteraction, AtomicInteger> userInteractionMap) {
    if (isIqVersionOnOrAfter(MINIMAL_IQ_VERSION_FOR_UI_TELEMETRY)) {
      Map<String, Object> attributesMap = new HashMap<>();
      attributesMap.put("telemetry_purpose", "IDE_USER_INTERACTION_METRICS");
      for (UserInteraction value : UserInteraction.values()) {
        attributesMap.put(value.getName(), userInteractionMap.get(value).intValue());
      }

      try {
        URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
            .setPath(iqServerUrl.getPath() + ENDPOINT_UI_TELEMETRY);

        URI uri = uriBuilder.build().normalize();
        post(uri, attributesMap);
        log.debug("Sent user interaction telemetry: {}", attributesMap);
      }
      catch (Exception e) {
        log.warn("Cannot send user interaction telemetry to IQ Server: {}", e.getMessage());
      }
    }
  }

  private boolean isIqVersionOnOrAfter(String version) {
    String serverVersion = "1.0";
    try {
      serverVersion = getIQServerVersion();
    }
    catch (IOException e) {
      log.warn("Cannot get IQ Server Version: {}", e.getMessage());
    }

    // 'version' equals or earlier than 'serverVersion', compared part by part as numbers; a build
    // suffix such as "-01" does not count
    return new Semver(serverVersion, Semver.SemverType.LOOSE).withClearedSuffixAndBuild().isGreaterThanOrEqualTo(version);
  }

  /**
   * See {@link #fetchIQServerVersion(HttpGet)}.
   */
  public HttpGet prepareGetIQServerVersionRequest() {
    HttpGet httpGet = null;
    try {
      URI uri = new URIBuilder(iqServerUrl)
          .setPath(iqServerUrl.getPath() + ENDPOINT_PRODUCT_VERSION)
          .build()
          .normalize();
      httpGet = new HttpGet(uri);
    }
    catch (URISyntaxException e) {
      log.warn(I18nBundle.get("connectTask.serverUrlInvalid", e.getMessage()));
    }
    return httpGet;
  }

  /**
   * Convenience variant of {@link #getIQServerVersion()} that returns the server version
   * and accepts the HttpGet which may have been built beforehand using {@link #prepareGetIQServerVersionRequest()}.
   */
  public String fetchIQServerVersion(final HttpGet httpGet) throws IOException {
    String iqServerVersion = convertJson(execute(httpGet), Map.class)
        .get("version").toString();

    log.debug("Detected IQ Server Version: {}", iqServerVersion);

    return iqServerVersion;
  }

  private String getIQServerVersion() throws IOException {
    if (StringUtils.isEmpty(iqServerVersion)) {
      HttpGet httpGet = prepareGetIQServerVersionRequest();

      if (httpGet != null) {
        String serverVersion = fetchIQServerVersion(httpGet);

        // Keep the version only when it is not blank
        if (StringUtils.isNotBlank(serverVersion)) {
          iqServerVersion = serverVersion;
        }
        else {
          log.warn("Cannot get IQ Server Version");
        }
      }
    }
    return iqServerVersion;
  }

  private ScannedComponent scan(File file) {
    log.debug("Scanning file: {}", file);
    ScannedComponent scan = new ScannedComponent();

    try (ArchiveReader reader = new ArchiveReader(file)) {
      while (reader.next()) {
        File child = reader.getEntry();
        scan.add(reader.getEntryPath(), calculateHashes(child));
      }
    }
    return scan;
  }

  /**
   * Calculate Hashes for a single NestedChild file.
   *
   * @param child NestedChild File
   * @return Map containing hashes (and their algorithms) for a NestedChild file.
   */
  private Map<String, String> calculateHashes(final File child) {
    try {
      return digester.digestEnhanced(child);
    }
    catch (Exception e) {
      log.warn("Failed to scan child file: {}", child, e);
      return Collections.emptyMap();
    }
  }

  @VisibleForTesting
  URI makeMatchUrl(final Component component, final boolean enhanced) throws IOException {
    String path = String.format(ENDPOINT_SCAN, enhanced ? "enhanced" : "simple", component.getApplicationId(),
        component.getHash());

    try {
      URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
          .setPath(iqServerUrl.getPath() + path);

      if (component.isProprietary()) {
        uriBuilder.setParameter(PARAM_PROPRIETARY, "true");
      }
      else {
        uriBuilder.setParameter(PARAM_FILENAME, component.getFileName());
      }

      return uriBuilder.build().normalize();
    }
    catch (URISyntaxException e) {
      throw new IOException("Invalid URI.", e);
    }
  }

  @Override
  public void close() throws IOException {
    super.close();
  }
}
