/*
 * Analyzes scanned components with the "maven" format. It sets the ecosystem, name, package path,
 * version and a maven identifier from a MavenIdentifier. For components that are not proprietary,
 * it downloads the POM through the injected MavenPomResolver, parses it and deletes the file.
 * Evidence is then taken from that POM, or from a minimal model built from the coordinates when
 * none is available. configure must be injected before the engine prepares this analyzer, and
 * initialize creates the parser that doAnalyze uses.
 */
package com.telralix.iq.victoria.internal.evaluation.dc.analyzer;

import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.internal.evaluation.dc.ScannedComponentDependency;
import com.telralix.iq.victoria.internal.evaluation.pom.MavenPomResolver;
import com.telralix.iq.victoria.internal.iqserver.identifier.MavenIdentifier;
import com.telralix.iq.victoria.internal.report.ScannedComponent;
import com.telralix.iq.victoria.iqclient.api.Component;
import com.telralix.iq.victoria.iqclient.api.ComponentIdentifier;

import java.io.File;
import java.nio.file.Files;

import javax.inject.Inject;
import javax.inject.Named;

import org.owasp.dependencycheck.Engine;
import org.owasp.dependencycheck.analyzer.JarAnalyzer;
import org.owasp.dependencycheck.dependency.Confidence;
import org.owasp.dependencycheck.exception.InitializationException;
import org.owasp.dependencycheck.utils.Settings;
import org.owasp.dependencycheck.xml.pom.Model;
import org.owasp.dependencycheck.xml.pom.PomParseException;
import org.owasp.dependencycheck.xml.pom.PomParser;

/**
 * Analyzer for maven components.
 */
@Named
public class MavenComponentAnalyzer
    extends ScannedComponentAnalyzerSupport
{
  /**
   * This ecosystem label is set on every dependency this analyzer handles.
   */
  private static final String ECOSYSTEM = "Java";

  private MavenPomResolver pomResolver;

  private PomParser pomParser;

  /**
   * volatile makes the flag written during injection visible to whichever thread later runs
   * prepareAnalyzer.
   */
  private volatile boolean configured;

  public MavenComponentAnalyzer() {
  }

  @Override
  public void initialize(final Settings settings) {
    super.initialize(settings);

    // One parser is created per initialize and shared by every doAnalyze call on this instance.
    this.pomParser = new PomParser();
  }

  @Inject
  public void configure(final MavenPomResolver pomResolver) {
    // A null resolver fails at once, and configured is set only after the resolver is stored.
    this.pomResolver = Preconditions.checkNotNull(pomResolver);
    this.configured = true;
  }

  @Override
  protected void prepareAnalyzer(final Engine engine) throws InitializationException {
    // Engine preparation fails if configure was never called, so doAnalyze never meets a null
    // resolver.
    Preconditions.checkState(configured, "Not configured");
  }

  @Override
  protected boolean accept(final ScannedComponent component) {
    ComponentIdentifier identifier = component.getModel().getComponentIdentifier();
    return identifier != null && "maven".equals(identifier.getFormat());
  }

  @Override
  protected void doAnalyze(final ScannedComponentDependency dependency, final Engine engine) throws Exception {
    log.debug("Analyze: {}", dependency);

    ScannedComponent component = dependency.getComponent();
    Component model = component.getModel();
    MavenIdentifier id = new MavenIdentifier(model);

    String gav = id.toGav();
    dependency.setEcosystem(ECOSYSTEM);
    dependency.setName(id.toGa());
    dependency.setPackagePath(gav);
    dependency.setVersion(id.version);

    // The full GAV string is recorded at the highest confidence, with no URL.
    dependency.addIdentifier("maven", gav, null, Confidence.HIGHEST);

    Model pom = null;

    // resolve POM via ID
    if (!model.isProprietary()) {
      File file = pomResolver.resolve(id);
      // The resolver returns null for any non-OK response, and analysis then goes on with the
      // constructed model.
      if (file == null) {
        log.warn("Unable to resolve POM: {}", id);
      }
      else {
        log.debug("Analyzing POM: {}", file);
        try {
          pom = pomParser.parse(file);
          // A null parse result throws IllegalStateException, and a failed delete throws
          // IOException. Neither is caught here, so both fail the analysis. The downloaded file is
          // deleted whether or not the parse succeeds.
          Preconditions.checkState(pom != null, "Failed to parse POM: %s", file);
        }
        catch (PomParseException e) {
          // A parse failure is only logged, so pom stays null and the fallback model below is
          // used.
          log.warn("Failed to parse POM: {}", file, e);
        }
        finally {
          Files.deleteIfExists(file.toPath());
        }
      }
    }

    // The fallback holds only group, artifact and version, so the evidence comes from the
    // coordinates alone.
    if (pom == null) {
      // construct a pom for use in evidence collection
      pom = new Model();
      pom.setGroupId(id.groupId);
      pom.setArtifactId(id.artifactId);
      pom.setVersion(id.version);
    }

    // may as well collect the evidence from the pom we got
    JarAnalyzer.setPomEvidence(dependency, pom, null);
  }
}
