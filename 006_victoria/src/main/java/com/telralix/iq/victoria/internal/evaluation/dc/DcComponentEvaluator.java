/*
 * Adapts an evaluation request into OWASP Dependency Check dependencies, runs the engine's
 * analyzers over them, and maps the analyzed dependencies back into evaluated components with
 * their vulnerabilities. The Guice-injected configure call must come before start, which builds
 * engine settings, creates the engine, injects members into its analyzers and subscribes to
 * events. Once started, a database update event is posted and handled off the start path.
 * Evaluations and database updates are both synchronized on this instance, so they never use the
 * shared engine at the same time. Stopping unsubscribes and closes the engine.
 */
package com.telralix.iq.victoria.internal.evaluation.dc;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.Joiner;
import com.google.common.base.Stopwatch;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.telralix.iq.victoria.VictoriaConfiguration;
import com.telralix.iq.victoria.internal.evaluation.ComponentEvaluationRequest;
import com.telralix.iq.victoria.internal.evaluation.ComponentEvaluationResult;
import com.telralix.iq.victoria.internal.evaluation.ComponentEvaluator;
import com.telralix.iq.victoria.internal.report.EvaluatedComponent;
import com.telralix.iq.victoria.internal.report.NormalizedVulnerability;
import com.telralix.iq.victoria.internal.report.ScannedComponent;

import io.dropwizard.client.proxy.AuthConfiguration;
import io.dropwizard.client.proxy.ProxyConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.owasp.dependencycheck.Engine;
import org.owasp.dependencycheck.analyzer.Analyzer;
import org.owasp.dependencycheck.dependency.Dependency;
import org.owasp.dependencycheck.dependency.Identifier;
import org.owasp.dependencycheck.dependency.Vulnerability;
import org.owasp.dependencycheck.exception.ExceptionCollection;
import org.owasp.dependencycheck.utils.Settings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.goodies.dropwizard.events.EventAware;
import org.sonatype.goodies.dropwizard.events.EventService;
import org.sonatype.goodies.dropwizard.util.LifecycleSupport;
import org.sonatype.goodies.packageurl.PackageUrl;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.util.Arrays.stream;
import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toSet;
import static org.sonatype.goodies.dropwizard.util.MoreStrings.upper;

/**
 * OWASP Dependency Check {@link ComponentEvaluator}.
 */
@JsonTypeName(DcComponentEvaluator.TYPE)
public class DcComponentEvaluator
    extends LifecycleSupport
    implements ComponentEvaluator, EventAware.Asynchronous
{
  private static final Logger log = LoggerFactory.getLogger(DcComponentEvaluator.class);

  /**
   * Serves as both the JSON type name on the class and the value of getType.
   */
  public static final String TYPE = "dc";

  /**
   * Read from JSON; when null, createSettings falls back to "db" and then overwrites this field
   * with the canonical path, creating the directory if absent.
   */
  @Nullable
  @JsonProperty
  private File dataDirectory;
  
  /**
   * Copied into the settings after the proxy entries, so a proxy key here overrides them, but the
   * data, temp and boolean entries set later override any same key here.
   */
  @Nullable
  @JsonProperty
  private Map<String,String> properties;

  /**
   * Set only by configure; used to subscribe, unsubscribe and post the update event.
   */
  private EventService eventService;

  @Nullable
  private ProxyConfiguration proxyConfiguration;

  /**
   * Optional; when present, members are injected into every analyzer at start, disabled ones
   * included.
   */
  @Nullable
  private Injector injector;

  /**
   * Created in doStart and nulled in doStop; its dependency list is cleared after each evaluation.
   */
  private ExtEngine engine;

  /**
   * Set true only by configure, and checked by doStart so that start fails with "Not configured"
   * otherwise.
   */
  private volatile boolean configured = false;

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public String getDisplayName() {
    return "Dependency Check";
  }

  @Inject
  public void configure(final EventService eventService,
                        final VictoriaConfiguration configuration,
                        final @Nullable Injector injector)
  {
    this.eventService = checkNotNull(eventService);
    this.injector = injector;

    // May be null, in which case createSettings skips every proxy entry.
    this.proxyConfiguration = configuration.getProxyConfiguration();

    this.configured = true;
  }

  private void ensureConfigured() {
    checkState(configured, "Not configured");
  }

  /**
   * Build DC {@link Settings} from our configuration.
   */
  private Settings createSettings() throws Exception {
    Settings settings = new Settings();

    // configure proxy settings
    if (proxyConfiguration != null) {
      settings.setString("proxy.server", proxyConfiguration.getHost());
      settings.setInt("proxy.port", proxyConfiguration.getPort());

      List<String> nonProxyHosts = proxyConfiguration.getNonProxyHosts();
      if (nonProxyHosts != null) {
        // Null entries are dropped, so ["a", null, "b"] becomes "a,b".
        settings.setString("proxy.nonproxyhosts", Joiner.on(',').skipNulls().join(nonProxyHosts));
      }

      AuthConfiguration auth = proxyConfiguration.getAuth();
      if (auth != null) {
        settings.setString("proxy.username", auth.getUsername());
        settings.setString("proxy.password", auth.getPassword());
      }
    }

    // configuration provided properties
    if (properties != null) {
      for (Map.Entry<String,String> entry : properties.entrySet()) {
        // Only the key is logged, not the value.
        log.debug("Setting: {}", entry.getKey());
        settings.setString(entry.getKey(), entry.getValue());
      }
    }

    // configure data directory
    if (dataDirectory == null) {
      // Relative path, resolved against the working directory by the canonicalization below.
      dataDirectory = Paths.get("db").toFile();
    }
    // Written back to the field, so a later restart reuses the resolved path; an I/O failure here
    // propagates out of doStart.
    dataDirectory = dataDirectory.getCanonicalFile();
    log.debug("Data directory: {}", dataDirectory);
    settings.setString("data.directory", dataDirectory.getPath());
    Files.createDirectories(dataDirectory.toPath());

    // configure temporary directory
    File tmpDir = Files.createTempDirectory("dc-").toFile().getCanonicalFile();
    tmpDir.deleteOnExit();
    log.debug("Temporary directory: {}", tmpDir);
    Files.createDirectories(tmpDir.toPath());
    settings.setString("temp.directory", tmpDir.getPath());

    // Always disable update checking, updates are requested via UpdateEngineDatabaseEvent
    settings.setBoolean("updater.versioncheck.enabled", false);

    // Set after the property loop, so these two analyzers stay disabled even if properties try to
    // enable them.
    settings.setBoolean("analyzer.dependencybundling.enabled", false);

    settings.setBoolean("analyzer.retirejs.enabled", false);

    return settings;
  }

  @Override
  protected void doStart() throws Exception {
    ensureConfigured();

    // Settings are rebuilt on every start, and the engine loads with this class's class loader.
    engine = new ExtEngine(getClass().getClassLoader(), Engine.Mode.EVIDENCE_PROCESSING, createSettings());
    log.debug("Engine: {}", engine);

    // Dump list of analyzers
    List<Analyzer> analyzers = engine.getAnalyzers();
    log.debug("{} analyzers:", analyzers.size());
    for (Analyzer analyzer : analyzers) {
      log.debug("  {}{}", analyzer, analyzer.isEnabled() ? "" : " (disabled)");
      if (injector != null) {
        injector.injectMembers(analyzer);
      }
    }

    // subscribe to events
    eventService.register(this);
  }

  /**
   * Start does not wait for the update; an evaluate arriving meanwhile blocks on the instance
   * monitor until the update finishes.
   */
  @Override
  protected void doStarted() throws Exception {
    // request DC database update; handled asynchronously
    eventService.post(new UpdateEngineDatabaseEvent());
  }

  @Override
  protected void doStop() throws Exception {
    // Unsubscribing first keeps new update events from reaching the engine while it closes.
    eventService.unregister(this);

    // The engine is null if doStart failed before creating it.
    if (engine != null) {
      engine.close();
    }
    engine = null;
  }

  /**
   * Request database be updated / refreshed.
   */
  @Subscribe
  public synchronized void on(final UpdateEngineDatabaseEvent event) {
    ensureStarted();
    Stopwatch watch = Stopwatch.createStarted();
    log.info("Updating database");
    try {
      engine.doUpdates(true);
      log.info("Database updated; {}", watch);
    }
    catch (Exception e) {
      log.error("Failed to update database", e);
    }
  }

  @Override
  public synchronized ComponentEvaluationResult evaluate(final ComponentEvaluationRequest request) throws Exception {
    checkNotNull(request);
    ensureStarted();
    log.debug("Evaluate: {}", request);

    // translate components in request to DC dependency objects
    List<ScannedComponent> components = request.getComponents();
    // An empty request fails with IllegalStateException before the engine is touched.
    checkState(!components.isEmpty(), "One or more components required");
    List<Dependency> dependencies = new LinkedList<>();
    for (ScannedComponent component : components) {
      // Components without an identifier are dropped; with 3 components and one lacking an
      // identifier, 2 dependencies go in, and the warning below reports expected 3, found 2.
      if (component.getIdentifier() != null) {
        dependencies.add(new ScannedComponentDependency(component));
      }
    }
    // The dependencies are set before the try block, and the finally block clears them on every
    // path.
    engine.setDependencies(dependencies);

    try {
      try {
        // have the engine analyze the dependencies
        log.debug("Analyzing dependencies");
        engine.analyzeDependencies();
      }
      catch (ExceptionCollection e) {
        // Fatal collections propagate to the caller; non-fatal ones are logged and the result is
        // still built from whatever the engine holds.
        if (e.isFatal()) {
          throw e;
        }
        log.warn("Non-fatal error; ignoring", e);
      }

      // build the result from the analyzed dependencies
      List<EvaluatedComponent> normalized = stream(engine.getDependencies())
          .map(this::normalize)
          .collect(toList());
      if (normalized.size() != components.size()) {
        log.warn("Detected component-set mutation; expected: {}, found; {}", components.size(), normalized.size());
      }

      ComponentEvaluationResult result = new ComponentEvaluationResult();
      result.setComponents(normalized);
      return result;
    }
    finally {
      // Clearing here means the next request starts with an empty dependency list, even after a
      // failure.
      engine.reset();
    }
  }

  /**
   * Normalize component dependency to evaluated component.
   */
  private EvaluatedComponent normalize(final Dependency source) {
    EvaluatedComponent result = new EvaluatedComponent();

    result.setIdentifier(coordinatesOf(source));

    // Collected into a set, so vulnerabilities that compare equal appear once.
    result.setVulnerabilities(
        source.getVulnerabilities().stream()
            .map(this::normalize)
            .collect(toSet())
    );

    return result;
  }

  /**
   * Normalize component dependency Package URL identifier.
   */
  private PackageUrl coordinatesOf(final Dependency source) {
    // The first Package URL identifier found wins.
    for (Identifier identifier : source.getIdentifiers()) {
      if (identifier instanceof PackageUrlIdentifier) {
        return ((PackageUrlIdentifier) identifier).getPackageUrl();
      }
    }
    throw new RuntimeException("Dependency missing normalized identifier: " + source);
  }

  /**
   * Normalize vulnerability to evaluated.
   */
  private NormalizedVulnerability normalize(final Vulnerability source) {
    NormalizedVulnerability result = new NormalizedVulnerability();
    String name = source.getName();
    result.setName(name);
    // The match ignores case, so "cve-x" is also typed "cve"; any other name leaves the type
    // unset.
    if (upper(name).startsWith("CVE-")) {
      result.setType("cve");
    }
    return result;
  }
}
