/*
 * Base for Dependency-Check analyzers that enrich ScannedComponentDependency instances during the
 * pre-identifier phase. analyzeDependency is final: it passes over any other Dependency type, asks
 * the subclass's accept whether to handle the component, and then calls doAnalyze. Any failure is
 * logged and rethrown as an AnalysisException.
 */
package com.telralix.iq.victoria.internal.evaluation.dc.analyzer;

import com.google.common.base.Throwables;
import com.telralix.iq.victoria.internal.evaluation.dc.ScannedComponentDependency;
import com.telralix.iq.victoria.internal.report.ScannedComponent;

import org.owasp.dependencycheck.Engine;
import org.owasp.dependencycheck.analyzer.AbstractAnalyzer;
import org.owasp.dependencycheck.analyzer.AnalysisPhase;
import org.owasp.dependencycheck.analyzer.exception.AnalysisException;
import org.owasp.dependencycheck.dependency.Dependency;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Support for analyzers of scanned components.
 */
public abstract class ScannedComponentAnalyzerSupport
    extends AbstractAnalyzer
{
  /**
   * This is the source name attached to the evidence that subclasses add.
   */
  public static final String NEXUS_IQ_SOURCE = "nexus-iq";

  /**
   * getClass gives the concrete subclass, so log entries carry the subclass name.
   */
  protected final Logger log = LoggerFactory.getLogger(getClass());

  public ScannedComponentAnalyzerSupport() {
  }

  @Override
  public String getName() {
    // seems for logging
    return getClass().getSimpleName();
  }

  @Override
  protected String getAnalyzerEnabledSettingKey() {
    // placeholder key; these analyzers are not toggled via settings
    return "ignore";
  }

  @Override
  public AnalysisPhase getAnalysisPhase() {
    // Running before the identifier analyzers lets the evidence set here feed the later phases.
    return AnalysisPhase.PRE_IDENTIFIER_ANALYSIS;
  }

  @Override
  public boolean supportsParallelProcessing() {
    // Because parallel processing is reported as supported, a subclass's doAnalyze may run at the
    // same time for different dependencies.
    return true;
  }

  @Override
  protected final void analyzeDependency(final Dependency dependency, final Engine engine) throws AnalysisException {
    // only process our specialized implementation of dependencies
    if (dependency instanceof ScannedComponentDependency) {
      // Dependencies of other types return without any change.
      try {
        ScannedComponentDependency scanned = (ScannedComponentDependency) dependency;
        ScannedComponent component = scanned.getComponent();
        if (accept(component)) {
          doAnalyze(scanned, engine);

          // The guard keeps explainEvidence from building its text unless trace logging is on.
          if (log.isTraceEnabled()) {
            log.trace("Evidence: {}\n{}", component.getIdentifier(), scanned.explainEvidence());
          }
        }
      }
      catch (Exception e) {
        log.error("Analysis failed", e);
        // RuntimeExceptions, Errors and AnalysisExceptions are rethrown as they are, and other
        // checked exceptions are wrapped on the next line.
        Throwables.propagateIfPossible(e, AnalysisException.class);
        throw new AnalysisException(e);
      }
    }
  }

  /**
   * Returns {@code true} if this component should be analyzed.
   */
  protected abstract boolean accept(final ScannedComponent component);

  /**
   * Analyze the dependency.
   *
   * @param dependency to be analyzed
   */
  protected abstract void doAnalyze(final ScannedComponentDependency dependency, final Engine engine) throws Exception;
}
