/*
 * Hosts an embedded browser that shows the IQ server's component summary and details pages and
 * drives them from IDE events. The constructor builds the browser and registers
 * JavaScript-callable functions that route back into the details methods or onto the migration
 * message-bus topics. It then installs load and request handlers, subscribes to the details and
 * summary topics, and starts an asset check. Selecting a component stores it in
 * SelectedComponentProvider and either runs a display script directly or navigates; after
 * navigation, LoadHandler.onLoadEnd injects header and display scripts for the stored component.
 * Prompts, errors and pending states replace the page with a filled-in HTML message template.
 */
package com.telralix.iq.idea.components;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.browser.Browser;
import com.telralix.iq.idea.browser.BrowserFactory;
import com.telralix.iq.idea.client.HttpHeadersProvider;
import com.telralix.iq.idea.client.InstanceIdProvider;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.IqClientFactory;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.maven.MigrationProvider;
import com.telralix.iq.idea.components.node.migration.NodeMigrationProvider;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.Json;
import com.telralix.iq.idea.util.NotificationHelper;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component Summary panel, optionally, initially presenting Details.
 * 
 */
public class ComponentSummaryPanel implements DetailsListener, ComponentSummaryListener, Disposable {

  private static final Logger log = LoggerFactory.getLogger(ComponentSummaryPanel.class);

  
  /**
   * Names under which JavaScript in the loaded pages calls back into this panel: the first two
   * open a details page, the last two publish migration requests.
   */
  public static final String VIEW_DETAILS_FN = "IDEA_viewDetails";
  public static final String VIEW_DETAILS_BY_COORDS_FN = "IDEA_coordsViewDetails";
  public static final String MIGRATE_FN = "IDEA_migrate";
  public static final String MIGRATE_BY_COORDS_FN = "IDEA_coordsMigrate";
  /**
   * Used only by getCoordinateDisplayName: the sixth '&'-separated query parameter holds the
   * identifier JSON, and element 1 of its '='-split is that value.
   */
  public static final int COMPONENT_IDENTIFIER_PROPERTY_INDEX = 5;
  public static final int COORDINATE_PROPERTY_VALUE = 1;




  
  /**
   * Argument positions for the IDEA_viewDetails call; the proprietary slot is optional because the
   * lambda checks the array length before reading it.
   */
  private static class MavenComponentParameter {
    static final int APP_ID_INDEX = 0;
    static final int GROUP_ID_INDEX = 1;
    static final int ARTIFACT_ID_INDEX = 2;
    static final int VERSION_INDEX = 3;
    static final int CLASSIFIER_INDEX = 4;
    static final int EXTENSION_INDEX = 5;
    static final int HASH_INDEX = 6;
    static final int MATCH_STATE_INDEX = 7;
    static final int PROPRIETARY_INDEX = 8;
  }

  /**
   * Argument positions for the IDEA_coordsViewDetails call, whose coordinate list alternates keys
   * and values like the npm branch of showComponentDetails(Component).
   */
  private static class NodeComponentParameter {
    static final int APP_ID_INDEX = 0;
    static final int FORMAT_INDEX = 1;
    static final int COORDINATE_LIST_INDEX = 2;
    static final int HASH_INDEX = 3;
    static final int MATCH_STATE_INDEX = 4;
    static final int PROPRIETARY_INDEX = 5;
  }


  private final Project project;

  private final JPanel panel;

  private final Browser browser;

  /**
   * Becomes true once checkAssets succeeds and is never cleared, so later calls skip the server
   * check entirely.
   */
  private boolean assetsLoaded = false;

  /**
   * When true, loadIqAssets runs the check synchronously and returns its real result instead of
   * deferring it.
   */
  @VisibleForTesting
  boolean loadIqAssetsNowForTestPurposes = false;

  private final URI iqServerUri;

  private String messageFragment;

  @VisibleForTesting
  ComponentSummaryPanel(final Project project) {
    this.project = project;
    this.panel = new JPanel(new BorderLayout());

    // Throws NullPointerException when no IQ server URL is configured. The host of this URI later
    // decides whether onLoadEnd injects scripts.
    this.iqServerUri = URI.create(Objects.requireNonNull(ApplicationSettings.getIqServerUrl()));

    this.browser = BrowserFactory.getInstance().create(iqServerUri);
    // Registering the browser as a child disposable ends its lifetime together with this panel's.
    Disposer.register(this, browser);
    panel.add(browser.getPanel(), BorderLayout.CENTER);

    // Add any required callbacks for JS to call back to us via JCEF
    browser.addFunction(VIEW_DETAILS_FN, args->{
      // Proprietary is true only when a ninth argument exists and equals the string "true"; a
      // shorter array or any other value gives false.
      boolean proprietary = args.length > MavenComponentParameter.PROPRIETARY_INDEX && "true".equals(args[MavenComponentParameter.PROPRIETARY_INDEX]);
      showMavenComponentDetails((String) args[MavenComponentParameter.APP_ID_INDEX],
          (String) args[MavenComponentParameter.GROUP_ID_INDEX],
          (String) args[MavenComponentParameter.ARTIFACT_ID_INDEX],
          (String) args[MavenComponentParameter.VERSION_INDEX],
          (String) args[MavenComponentParameter.CLASSIFIER_INDEX],
          (String) args[MavenComponentParameter.EXTENSION_INDEX],
          (String) args[MavenComponentParameter.HASH_INDEX],
          (String) args[MavenComponentParameter.MATCH_STATE_INDEX],
          null,
          proprietary);
    });

    // Here the proprietary argument must be a Boolean, unlike the string test above; otherwise the
    // cast throws ClassCastException.
    browser.addFunction(VIEW_DETAILS_BY_COORDS_FN, args->showComponentDetails(
        (String) args[NodeComponentParameter.APP_ID_INDEX],
        (String) args[NodeComponentParameter.FORMAT_INDEX],
        (List) args[NodeComponentParameter.COORDINATE_LIST_INDEX],
        (String) args[NodeComponentParameter.HASH_INDEX],
        (String) args[NodeComponentParameter.MATCH_STATE_INDEX],
        ((Boolean) args[NodeComponentParameter.PROPRIETARY_INDEX]).booleanValue()
    ));

    // Conditionally initialize migration providers
    final PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();
    // The returned instances are not kept; the calls just make sure each provider exists for this
    // project when its capability is present.
    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.MAVEN)) {
      MigrationProvider.getInstance(project);
    }
    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.NODEJS)) {
      NodeMigrationProvider.getInstance(project);
    }

    browser.addFunction(MIGRATE_FN, new Browser.FunctionCallback() {
      // One publisher is taken from the project message bus per callback object and reused for
      // every invocation.
      private final MigrateListener publisher =
          project.getMessageBus().syncPublisher(MigrateListener.TOPIC);
      @Override
      public void invoke(Object[] args) {
        // Any count other than exactly three arguments is rejected before anything is published.
        if (args.length != 3) {
          throw new IllegalArgumentException(
              "Expected a String array with three items, representing the " +
              "groupId, artifactId and version");
        }
        // Publishing is deferred with invokeLater, so listeners run on the application's event
        // queue instead of inside the browser callback.
        ApplicationManager.getApplication().invokeLater(() ->
            publisher.migrate((String)args[0], (String)args[1], (String)args[2]));
      }
    });

    browser.addFunction(MIGRATE_BY_COORDS_FN, new Browser.FunctionCallback() {
      private final MigrateByCoordinatesListener publisher =
          project.getMessageBus().syncPublisher(MigrateByCoordinatesListener.TOPIC);
      @Override
      public void invoke(Object[] args) {
        if (args.length != 3) {
          throw new IllegalArgumentException("Expected an array with three items, representing the " +
              "format, new coordinate map and old coordinate map");
        }
        ApplicationManager.getApplication().invokeLater(() ->
            publisher.migrate((String)args[0], (Map<String, String>)args[2], (Map<String, String>)args[1]));
      }
    });

    // After each page finishes loading, the load handler injects the bridge functions and scripts.
    browser.setLoadHandler(new LoadHandler(browser));

    ClickConsumer clickConsumer = new WindowNavigateConsumer(project,
        ApplicationSettings.getIqServerUrl());
    // Every navigation request is first offered to WindowNavigateConsumer; see RequestHandler for
    // how its answer is used.
    browser.setRequestHandler(new RequestHandler(clickConsumer));

    // Each connection is bound to this disposable, so both subscriptions end when the panel is
    // disposed.
    project.getMessageBus().connect(this).subscribe(DetailsListener.TOPIC, this);
    project.getMessageBus().connect(this).subscribe(ComponentSummaryListener.TOPIC, this);

    // Runs last so that every callback and handler is in place before the first page can open.
    loadIqAssets();
  }

  /**
   * Each argument becomes JSON text through Json.convert, then String.format fills the %s slots in
   * order. A script with four %s slots therefore needs exactly four arguments.
   */
  static String convertToScript(@SuppressWarnings("SameParameterValue") String script, Object... args) {
    Object[] converted = new Object[args.length];

    for (int i = 0; i < args.length; i++) {
      converted[i] = Json.convert(args[i]);
    }

    return String.format(script, converted);
  }

  /**
   * Outside tests the check is queued and the current flag is returned at once. So the first call
   * reports false, and display stops early; calls made after the queued load has succeeded report
   * true.
   */
  private boolean loadIqAssets() {
    if (!loadIqAssetsNowForTestPurposes) {
      ApplicationManager.getApplication().invokeLater(this::loadIqAssetsNow);
      return assetsLoaded;
    } else {
      return loadIqAssetsNow();
    }
  }

  private boolean loadIqAssetsNow() {
    // An empty Optional from checkAssets means success; a present one carries the message passed
    // to error().
    if (!assetsLoaded) {
      log.debug("load Iq Assets Now");
      Optional<String> response = checkAssets();
      assetsLoaded = !response.isPresent();
      if (!assetsLoaded) {
        error(response.get());
      } else {
        try {
          // On success the summary page opens and the selection prompt is shown.
          browser.open(IqClient.getComponentSummaryUrl(iqServerUri));
          reset();
        } catch (URISyntaxException exception) {
          error(exception.getMessage());
        }
      }
    }

    return assetsLoaded;
  }

  private String getCoordinateDisplayName() {
    // Depends on the fixed position of the identifier parameter. For example, query
    // "a=1&b=2&c=3&d=4&e=5&f={json}" picks "f={json}", and its value "{json}" is parsed.
    String[] queryProperties = browser.getLocation().getQuery().split("&");
    String[] coordinateProperty = queryProperties[COMPONENT_IDENTIFIER_PROPERTY_INDEX].split("=");
    String componentIdentifierAsJson = coordinateProperty[COORDINATE_PROPERTY_VALUE];
    final ComponentIdentifier componentIdentifier =
        Json.convert(componentIdentifierAsJson, ComponentIdentifier.class);

    String format = componentIdentifier.getFormat();
    // Only maven and npm identifiers get a display name built from coordinates, such as "artifact
    // - 1.0"; any other format yields "unknown".
    if ("maven".equals(format)) { //NON-NLS
      return componentIdentifier.get("artifactId") + " - "
          + componentIdentifier.get("version");
    } else if ("npm".equals(format)) {
      return componentIdentifier.get("packageId") + " - "
          + componentIdentifier.get("version");
    }
    return "unknown";
  }


  /**
   * Returns empty when the assets URL responds without error, otherwise a localized message. 401
   * and 503 get their own texts, other HTTP statuses include the code and message, and I/O or
   * NoSuchAlgorithmException failures include the exception text.
   */
  private static Optional<String> checkAssets() {
    try {
      IqClient iqClient = IqClientFactory.getInstance().create();
      iqClient.checkAssetsUrl();
    }
    catch (HttpResponseException ex) {
      if (ex.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
        return Optional.of(I18nBundle.get("connectTask.invalidCredentials"));
      }
      if (ex.getStatusCode() == HttpStatus.SC_SERVICE_UNAVAILABLE) {
        return Optional.of(I18nBundle.get("connectTask.serverMaintenance"));
      }
      return Optional.of(I18nBundle.get("connectTask.serverError", ex.getStatusCode(), ex.getMessage()));
    }
    catch (IOException ex) {
      return Optional.of(I18nBundle.get("connectTask.serverFailure", ex.toString()));
    }
    catch (NoSuchAlgorithmException ex) {
      return Optional.of(I18nBundle.get("connectTask.serverUrlInvalid", ex.toString()));
    }

    return Optional.empty();
  }

  /**
   * The browser and the message-bus connections are released through their registration with this
   * disposable, so this body has no work of its own.
   */
  @Override
  public void dispose() {
    //Nothing to dispose explicitly
  }

  JComponent getComponent() {
    return panel;
  }

  private String getMessageFragment() throws IOException {
    // Read once and cached. readResourceAsString returns null for a missing resource, and in that
    // case the field stays null.
    if (messageFragment == null) {
      messageFragment = readResourceAsString("html/message-fragment.txt");
    }

    return messageFragment;
  }

  private void showMessage(final String message, final boolean isError) {
    // Errors use one color pair and informational messages another. The template's {1}, {2} and
    // {3} placeholders receive the text color, background color and message.
    String backgroundColor = isError ? "#f2dede" : "#d9edf7";
    String color = isError ? "#b94a48" : "#3a87ad";
    try {
      String html = getMessageFragment();
      html = html.replace("{1}", color);
      html = html.replace("{2}", backgroundColor);
      html = html.replace("{3}", message);
      browser.loadContent(html);
    }
    catch (IOException e) {
      log.error("Cannot load message fragment", e);
    }
  }

  /**
   * Stores the component as selected before any navigation, because onLoadEnd reads it back from
   * SelectedComponentProvider to render after the page loads.
   */
  void display(final Component component) {
    log.debug("display component summary for: {}", component);
    // Do not proceed while assets are not loaded
    if (!loadIqAssets()) {
        return;
    }
    SelectedComponentProvider.getInstance(project).setComponent(component);
    boolean browserNavigationNeeded = false;
    try {
      final URI uri = IqClient.getComponentSummaryUrl(iqServerUri);

      // If the browser shows another URL, the summary opens and rendering waits for onLoadEnd. If
      // the page is not loaded it is also reloaded. Only when it is already loaded on the summary
      // URL does rendering happen immediately.
      if (uri.compareTo(browser.getLocation()) != 0) {
        browserNavigationNeeded = true;
        browser.open(uri);
      }

      if (!browser.isLoaded()) {
        browser.reload();
      }
      else if (!browserNavigationNeeded) {
        displayComponent(component);
      }
    }
    catch (URISyntaxException exception) {
      error(exception.getMessage());
    }
  }

  private void displayComponent(final Component component) {
    log.info("Show component summary: {}", component);

    // Display component failures
    if (component.getFailure() != null) {
      error(component.getFailure().toString());
      return;
    }

    // Display a suitable message for proprietary components
    if (component.isProprietary()) {
      showMessage(I18nBundle.get("componentSummary.proprietary"), false);
      return;
    }

    // Match results are not set yet
    IdeMatchedComponent match = component.getMatch();
    if (match == null) {
      pending();
      return;
    }

    // Drive the component summary iframe
    browser.run(getDisplayComponentScript(component, false));
  }

  /**
   * Builds an Insight.setCoordinates call plus a title update. Format and coordinates stay null
   * without a match or identifier, and matchState becomes "unknown" when there is no match.
   */
  private static String getDisplayComponentScript(final Component component, final boolean runDelayed) {
    IdeMatchedComponent match = component.getMatch();
    String format = null;
    Map<String, String> coords = null;
    ComponentIdentifier cid;

    if (match != null) {
      cid = match.getComponentIdentifier();
      if (cid != null) {
        format = cid.getFormat();
        coords = cid.getCoordinates();
      }
    }

    Map<String, Object> properties = new HashMap<>();
    properties.put("appId", component.getApplicationId());
    properties.put("instanceId", InstanceIdProvider.getInstanceId());
    properties.put("hash", component.getHash());
    properties.put("matchState", match == null ? "unknown" : match.getMatchState());
    properties.put("proprietary", component.isProprietary());
    // fileName is added only for non-proprietary components that have a file.
    if (!component.isProprietary()) {
      if (component.hasFile()) {
        properties.put("fileName", component.getFileName());
      }
    }

    String jsScript = "Insight.setCoordinates(%s, %s, %s); document.getElementById(\"summary-title\").innerHTML = %s;";
    // The delayed variant, used from onLoadEnd, wraps the whole script in a 500 ms setTimeout.
    if (runDelayed) {
      jsScript = "window.setTimeout(function() {" + jsScript + "}, 500);";
    }
    // The four slots take format, coordinates, properties and title. For example, display name
    // "foo" makes the title argument "Summary: foo".
    return convertToScript(jsScript, format, coords, properties, "Summary: " + component.getDisplayName());
  }

  /**
   * reset, error and pending each replace the page content with the message template; error also
   * logs the raw message first.
   */
  void reset() {
    showMessage(I18nBundle.get("componentSummary.select"), false);
  }

  void error(final String message) {
    log.error(message);
    showMessage(I18nBundle.get("componentSummary.error", message), true);
  }

  void pending() {
    showMessage(I18nBundle.get("componentSummary.pending"), false);
  }

  @Override
  public void showComponentDetails(final Component component) {
    // Without a match this method does nothing. Proprietary and unidentified components get a
    // warning notification instead of a details page.
    IdeMatchedComponent match = component.getMatch();
    if (match != null) {
      final ComponentIdentifier cid = match.getComponentIdentifier();
      if (component.isProprietary()) {

        NotificationHelper.defaultGroup()
            .createNotification(I18nBundle.get("detailsPanel.proprietaryNote.title"),
                         I18nBundle.get("detailsPanel.proprietaryNote.content"),NotificationType.WARNING, null)
            .notify(project);
        return;
      }

      if (cid == null) {
        NotificationHelper.defaultGroup()
            .createNotification(
                I18nBundle.get("detailsPanel.unknownNote.title"),
                I18nBundle.get("detailsPanel.unknownNote.content"), NotificationType.WARNING, null)
            .notify(project);
        return;
      }

      // Formats other than maven and npm fall through with no action.
      if ("maven".equals(cid.getFormat())) { //NON-NLS
        showMavenComponentDetails(component.getApplicationId(),
            cid.get("groupId"),
            cid.get("artifactId"),
            cid.get("version"),
            cid.get("classifier"),
            cid.get("extension"),
            component.getHash(),
            match.getMatchState(),
            component.getFileName(),
            component.isProprietary());
      } else if ("npm".equals(cid.getFormat())) { //NON-NLS
        // Builds the alternating list [packageId, id, version, value], so the overload below reads
        // the values at indexes 1 and 3.
        List<String> coordinates = new LinkedList<>();
        coordinates.add("packageId");
        coordinates.add(cid.get("packageId"));
        coordinates.add("version");
        coordinates.add(cid.get("version"));
        showComponentDetails(component.getApplicationId(),
            "npm",
            coordinates,
            component.getHash(),
            match.getMatchState(),
            component.isProprietary());
      }
    }

  }
@Override
  public void showComponentDetails(final String appId,
                                     final String format,
                                     final List<String> coordinates,
                                     final String hash,
                                     final String matchState,
                                     final boolean proprietary
                                     ) {
    try {
      // Only npm is handled; other formats are silently ignored. The list must hold values at
      // indexes 1 and 3, or get() throws IndexOutOfBoundsException.
      if ("npm".equals(format)){ //NON-NLS
        ComponentIdentifier componentIdentifier = ComponentIdentifier.createNpmCoordinates(coordinates.get(1), coordinates.get(3));
        final URI uri = IqClient.getComponentDetailsUriBuilder(iqServerUri)
            .withApplicationId(appId)
            .withProprietary(proprietary)
            .withComponentIdentifier(componentIdentifier)
            .withHash(hash)
            .withMatchState(matchState)
            .build();
        showDetailsPanel(uri);
      }
    }
    catch (URISyntaxException e) {
      // A URI that cannot be built is logged as a warning, and nothing opens.
      log.warn("Invalid URL", e); //NON-NLS
    }

  }

  @Override
  public void showMavenComponentDetails(final String appId,
                                   final String groupId,
                                   final String artifactId,
                                   final String version,
                                   final String classifier,
                                   final String extension,
                                   final String hash,
                                   final String matchState,
                                   final String filename,
                                   final boolean proprietary) {
    try {
      // Builds a maven identifier and a details URI with the same query fields as the npm path.
      ComponentIdentifier componentIdentifier = ComponentIdentifier.createMavenCoordinates(groupId, artifactId, version, classifier, extension);
      final URI uri = IqClient.getComponentDetailsUriBuilder(iqServerUri)
          .withApplicationId(appId)
          .withProprietary(proprietary)
          .withComponentIdentifier(componentIdentifier)
          .withHash(hash)
          .withMatchState(matchState)
          .build();
      showDetailsPanel(uri);
    }
    catch (URISyntaxException e) {
      log.warn("Invalid URL", e); //NON-NLS
    }
  }


  /**
   * Navigation is deferred with invokeLater, like the migration callbacks.
   */
  private void showDetailsPanel(final URI uri) {
    ApplicationManager.getApplication().invokeLater(() -> browser.open(uri));
  }

  /*
   * Handled setComponent changed message
   */
  @Override
  public void showComponentSummary() {
    // Reacts to a selection change by displaying the stored component, if one exists.
    Optional<Component> optional = SelectedComponentProvider.getInstance(project).getComponent();
    if (optional.isPresent()) {
      display(optional.get());
    }
  }

  /**
   * The name resolves relative to this class's package. Returns null when the resource is absent
   * and joins lines with the platform separator, so a trailing line break is dropped.
   */
  private String readResourceAsString(final String fileName) throws IOException {
    try (InputStream inputStream = getClass().getResourceAsStream(fileName)) {
      if (inputStream == null) {
        return null;
      }
      try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream)) {
        try (BufferedReader reader = new BufferedReader(inputStreamReader)) {
          return reader.lines().collect(Collectors.joining(System.lineSeparator()));
        }
      }
    }
  }

  /**
   * In CEF, returning true from onBeforeBrowse cancels the navigation. So the consumer decides
   * whether a URL stays in the embedded browser; without a consumer, navigation always proceeds.
   */
  private static class RequestHandler extends CefRequestHandlerAdapter {

    private final ClickConsumer clickConsumer;

    RequestHandler(ClickConsumer clickConsumer) {
      this.clickConsumer = clickConsumer;
    }

    @Override
    public boolean onBeforeBrowse(CefBrowser browser, CefFrame frame, CefRequest request, boolean userGesture,
        boolean isRedirect) {
      if (clickConsumer != null) {
        return clickConsumer.consume(URI.create(request.getURL()));
      }
      return false;
    }
  }

  /**
   * An inner class because it uses the panel's project, iqServerUri and readResourceAsString.
   */
  private class LoadHandler extends CefLoadHandlerAdapter {

    private final Browser browser;

    /**
     * Both fragments load lazily and are cached, like the message template.
     */
    private String summaryJsFragment;

    private String detailsJsFragment;

    LoadHandler(final Browser browser) {
      this.browser = browser;
    }

    private String getSummaryJsFragment() throws IOException {
      if (summaryJsFragment == null) {
        summaryJsFragment = readResourceAsString("js/summary-fragment.txt");
      }
      return summaryJsFragment;
    }

    private String getDetailsJsFragment() throws IOException {
      if (detailsJsFragment == null) {
        detailsJsFragment = readResourceAsString("js/details-fragment.txt");
      }
      return detailsJsFragment;
    }

    @Override
    public void onLoadEnd(CefBrowser cefBrowser, CefFrame cefFrame, int statusCode) {
      try {
        // Scripts are injected only when the finished page is on the IQ server's host; pages from
        // other hosts get no bridge functions.
        if ((cefBrowser.getURL() != null) && iqServerUri.getHost().equals(new URI(cefBrowser.getURL()).getHost())) {
          // The JavaScript bridge is registered on each such load, before any script below runs.
          browser.registerFunctions();
          SelectedComponentProvider selectedComponentProvider = SelectedComponentProvider.getInstance(project);
          Optional<Component> componentOptional = selectedComponentProvider.getComponent();
          // The summary page gets the summary fragment formatted with the HTTP headers and true,
          // followed by the delayed display script when a component is selected.
          if ("/assets/version-graph/ide/idea/index.html".equals(browser.getLocation().getPath())) {
            StringBuilder scriptBuilder = new StringBuilder();
            scriptBuilder
                .append(convertToScript(getSummaryJsFragment(), HttpHeadersProvider.getInstance().get(), true));
            if (componentOptional.isPresent()) {
              scriptBuilder.append('\n').append(getDisplayComponentScript(componentOptional.get(), true));
            }

            browser.run(scriptBuilder.toString());
          }
          else if ("/assets/version-graph/ide/idea/viewdetails.html".equals(browser.getLocation().getPath())) {
            browser.run(getDetailsJsFragment(),
                HttpHeadersProvider.getInstance().get(), getCoordinateDisplayName());
          }
        }
      }
      catch (URISyntaxException | IOException e) {
        // A malformed URL or an unreadable fragment is only logged, and the page stays as it
        // loaded.
        log.error("Failed to determine URI: {}", cefBrowser.getURL(), e);
      }
    }
  }
}
