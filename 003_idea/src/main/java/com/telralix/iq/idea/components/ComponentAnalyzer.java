/*
 * Finds the components of every module in the project and asks the server to match each one,
 * reporting progress to an indicator and events to the message bus topic. analyze creates one
 * Client for the run, walks the discovered components in order, and in a finally block closes the
 * client and drops the proprietary detector. The client and detector fields therefore hold values
 * only during a run. A component with a new path is checked against the server's proprietary
 * package rules, hashed and matched by hash. If that simple match is unknown, the component is
 * scanned entry by entry and matched in enhanced mode. Components that share a path reuse the
 * first one's outcome.
 */
package com.telralix.iq.idea.components;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.HashMap;
import com.telralix.clm.dto.model.ProprietaryConfig;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.clm.dto.model.ide.ScannedComponent;
import com.telralix.insight.ide.scan.ArchiveReader;
import com.telralix.insight.ide.scan.DigestException;
import com.telralix.insight.ide.scan.Digester;
import com.telralix.insight.ide.scan.ProprietaryComponentDetector;
import com.telralix.iq.idea.client.Client;
import com.telralix.iq.idea.client.ClientFactory;
import com.telralix.iq.idea.client.InstanceIdProvider;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.util.ComponentHelper;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analyze {@link Project} components.
 */
public class ComponentAnalyzer
{
  private static final Logger log = LoggerFactory.getLogger(ComponentAnalyzer.class);

  private final Project project;

  private final ClientFactory clientFactory;

  private final InstanceIdProvider instanceIdProvider;

  private final Digester digester;

  /**
   * A synchronous publisher: listeners run on the analyzing thread before each publish call
   * returns.
   */
  private final ComponentAnalysisListener publisher;

  /**
   * Captured once at construction, whereas the client built for each run reads the credentials
   * from settings afresh.
   */
  private final String serverUrl;

  /**
   * Set at the start of analyze and cleared in its finally block; the populate methods rely on it
   * being non-null.
   */
  private Client client;

  /**
   * Built lazily on the first analyzed component of a run and cleared when the run ends, so each
   * run fetches the proprietary configuration once.
   */
  private ProprietaryComponentDetector proprietaryComponentDetector;

  /**
   * Analysis summary.
   */
  public static class Result
  {
    public final long started;

    /**
     * Set by finished() as the milliseconds elapsed since started.
     */
    public long duration;

    public int total = 0;

    /**
     * One per unique component path seen during the run.
     */
    public int distinct = 0;

    /**
     * Counts failed components, including duplicates that copy a failure.
     */
    public int errors = 0;

    public Result() {
      this.started = System.currentTimeMillis();
    }

    private void finished() {
      this.duration = System.currentTimeMillis() - started;
    }
  }

  public ComponentAnalyzer(final Project project) {
    this.project = project;

    clientFactory = ComponentHelper.requireComponent(project, ClientFactory.class);
    instanceIdProvider = ComponentHelper.requireComponent(project, InstanceIdProvider.class);

    digester = new Digester(log);
    publisher = project.getMessageBus().syncPublisher(ComponentAnalysisListener.TOPIC);

    ProjectSettings projectSettings = ComponentHelper.requireComponent(project, ProjectSettings.class);
    serverUrl = projectSettings.getConfiguration().getServerUrl();
  }

  /**
   * Analyze components and map them to applications.
   */
  public Result analyze(final ProgressIndicator progress) {
    log.info("Analyzing project: {}", project.getName());

    progress.setIndeterminate(true);

    Result result = new Result();

    publisher.analysisStarted();

    // A new client for each run; the finally block below closes it whether the run completes,
    // throws or is cancelled.
    client = clientFactory.create();

    try {
      progress.setText(I18nBundle.get("analyzeComponents.discoverComponents"));
      List<Component> components = findComponents();
      log.info("Analyzing {} components", components.size());
      publisher.discovered(components);
      result.total = components.size();
      
      int analyzed = 0;

      progress.setIndeterminate(false);
      progress.setFraction(0);

      // Keyed by component path, holding the first component processed for each path.
      Map<String, Component> seen = new HashMap<>();

      for (Component component : components) {
        progress.checkCanceled();

        progress.setText(I18nBundle.get("analyzeComponents.analyzingComponents", analyzed + 1, result.total));
        
        publisher.analyzing(component);

        try {
          // A duplicate path, such as the same file discovered in two modules, is analyzed only
          // once. The second copy takes the first copy's match, and also its failure if the first
          // failed, which counts one more error.
          Component alreadySeen = seen.get(component.getPath());
          if (alreadySeen != null) {
            log.debug("Component already seen; skipping analysis: {}", component);
            // reuse analysis result, a failure included
            component.setMatch(alreadySeen.getMatch());
            if (alreadySeen.getFailure() != null) {
              result.errors++;
              component.setFailure(alreadySeen.getFailure());
            }
          }
          else {
            log.info("Analyzing: {}", component);
            progress.setText2(I18nBundle.get("analyzeComponents.analyzingComponent", component));
            analyseComponent(component);
          }
        } catch (Exception e) {
            // The failure is recorded on the component and counted, and the loop moves on to the
            // next component.
            log.warn("Failed to analyze component: {}", component, e);
          result.errors++;
          component.setFailure(e);
        }

        progress.checkCanceled();

        analyzed++;
        // A failed component is still recorded here, so later components with its path copy its
        // match or failure without retrying.
        seen.put(component.getPath(), component);
        publisher.analyzed(component);

        // The loop runs only when total is at least 1, so there is no division by zero. For
        // example, 3 done of 4 gives a fraction of 0.75.
        progress.setFraction((double)analyzed / result.total);
      }
      
      progress.setIndeterminate(true);
      progress.setText(I18nBundle.get("analyzeComponents.analysisFinishing"));

      // seen has one entry per path, so 5 components over 4 paths give a distinct count of 4.
      result.distinct = seen.size();
      result.finished();
      log.info(
          "Finished analysis; {} distinct components; {}",
          result.distinct,
          DurationFormatUtils.formatDurationHMS(result.duration)
      );

      publisher.analysisFinished(result);
    } finally {
      // Cleanup runs on success, failure and cancellation, so a later run never reuses this run's
      // client or detector.
      try {
        client.close();
      }
      catch (IOException e) {
        log.warn("Failed to close HTTP client", e);
      }
      client = null;
      proprietaryComponentDetector = null;
    }

    return result;
  }

  /**
   * Build up collection of components.
   */
  private List<Component> findComponents() {
    log.info("Building component list for project: {}", project.getName());

    List<Component> components = new ArrayList<>();

    Module[] modules = ModuleManager.getInstance(project).getModules();
    for (Module module : modules) {
      log.info("Inspecting module: {}", module.getName());
      // A discovery strategy is picked for each module. The lists are concatenated in module
      // order, so one path can appear more than once.
      ComponentDiscovery discovery = ComponentDiscovery.of(module);
      components.addAll(discovery.discover(module));
    }

    return components;
  }

  /**
   * Analyse a component.
   */
  private void analyseComponent(final Component component) throws Exception {

    // first, check whether component belongs to any proprietary package
    populateComponentProprietary(component);

    // check whether application has already simple match
    populateComponentHash(component);
    populateComponentMatch(component);

    // if no match is found, try enhanced one
    populateComponentMatchEnhanced(component);
  }

  /**
   * Digest files and build up simple component fingerprint.
   */
  private void populateComponentHash(final Component component) throws DigestException {
    // The hash becomes part of the match URL, so it must be set before populateComponentMatch.
    component.setHash(digester.digestSimple(component.asFile()));
  }

  /**
   * Perform simple component fingerprint matching.
   */
  private void populateComponentMatch(final Component component) throws IOException {
    String url = makeMatchUrl(component, false);
    // Stored before the enhanced step, which asserts the match is present.
    component.setMatch(client.get(url, IdeMatchedComponent.class));
  }

  /**
   * Perform enhanced component fingerprint matching.
   */
  private void populateComponentMatchEnhanced(final Component component) throws IOException {
    IdeMatchedComponent match = component.getMatch();
    assert match != null;

    // unless the simple match is in 'unknown' state, just reuse it
    if (!match.isSimpleMatch() || !"unknown".equals(match.getMatchState())) {
      return;
    }

    // otherwise, scan the component and send it back to the server to perform enhanced match
    ScannedComponent scannedComponent = scan(component.asFile());
    // Same application id and hash as the simple URL; only the mode segment differs.
    String url = makeMatchUrl(component, true);

    // loop until the server reports a match state
    while (true) {
      // The same scan is posted each round. A response without a match state asks for a retry
      // after getWaitDelta seconds.
      match = client.post(url, scannedComponent, IdeMatchedComponent.class);
      if (match.getMatchState() != null) {
        break;
      }

      // wait as requested by the server
      int delay = match.getWaitDelta();
      log.info("Waiting {}s for enhanced match result for: {}", delay, component);
      sleep(delay);
    }

    component.setMatch(match);
  }

  /**
   * Sleep that logs and returns early when interrupted.
   */
  private static void sleep(final int seconds) {
    try {
      // Seconds are converted to milliseconds, so a wait delta of 5 sleeps 5000 ms. An interrupt
      // ends the wait early and the polling loop posts again.
      Thread.sleep(seconds * 1000);
    }
    catch (InterruptedException e) {
      log.warn("Interrupted", e);
    }
  }

  /**
   * Scan file and build up component fingerprint for enhanced matching.
   */
  private ScannedComponent scan(final File file) {
    log.info("Scanning file: {}", file);

    ScannedComponent scan = new ScannedComponent();

    // try-with-resources closes the reader once all entries are read or reading throws. An entry
    // that fails to digest is logged and left out of the scan.
    try (ArchiveReader reader = new ArchiveReader(file)) {
      while (reader.next()) {
        File child = reader.getEntry();
        try {
          Map<String, String> hashes = digester.digestEnhanced(child);
          scan.add(reader.getEntryPath(), hashes);
        }
        catch (Exception e) {
          log.warn("Failed to scan child file: {}", child, e);
        }
      }
    }
    return scan;
  }

  /**
   * Checks, whether a given component belongs to the proprietary package.
   */
  private void populateComponentProprietary(final Component component) throws IOException {
    // Only the first analyzed component of a run fetches the configuration; later ones reuse the
    // detector.
    if (proprietaryComponentDetector == null) {
      UrlBuilder url = new UrlBuilder()
          .baseUrl(serverUrl)
          .path("rest/config/proprietary");
      ProprietaryConfig config = client.get(url.build(), ProprietaryConfig.class);
      proprietaryComponentDetector = new ProprietaryComponentDetector(
          config.getPackages(),
          config.getRegexes()
      );
    }

    File componentFile = component.asFile();
    // The component is proprietary if any package path in its archive index matches. The loop
    // stops at the first hit, and with no hit the flag is left unchanged.
    Set<String> packages = ArchiveReader.index(componentFile);

    for (String packagePath: packages) {
      if (proprietaryComponentDetector.isProprietary(packagePath)) {
        component.setProprietary(true);
        log.info("Found proprietary component: {}", component);
        break;
      }
    }
  }

  private String makeMatchUrl(final Component component, final boolean enhanced) {
    UrlBuilder url = new UrlBuilder();
    url.baseUrl(serverUrl);

    // For example, simple mode with application id app1 and hash abc gives
    // rest/ide/scan/simple/app1/abc under the server URL.
    url.path(
        String.format("rest/ide/scan/%s/%s/%s",
        (enhanced ? "enhanced" : "simple"),
        component.getApplicationId(),
        component.getHash())
    );

    // Every match request carries the instance id; the filename is sent only for components not
    // found proprietary.
    url.parameter("instanceId", instanceIdProvider.get());
    
    if (!component.isProprietary()) {
      url.parameter("filename", component.getFileName());
    } else {
      // proprietary components are reported without their filename
      url.parameter("proprietary", true);
    }

    return url.build();
  }

}
