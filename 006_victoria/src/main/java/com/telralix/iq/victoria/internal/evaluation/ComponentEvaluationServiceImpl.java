/*
 * Runs every configured evaluator over the components of a new report and records each evaluator's
 * output against a stored report. On start it copies the configured evaluators, injects their
 * fields when an injector is present and starts each one; on stop it stops them and clears the
 * list. Each evaluation stores the report, marks it EVALUATING, runs the evaluators in configured
 * order and appends each result as a constituent as soon as it arrives, then marks the report
 * DONE. A failing evaluator is logged and skipped, so the report still reaches DONE with the
 * constituents of the evaluators that succeeded.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.inject.Injector;
import com.telralix.iq.victoria.internal.report.EvaluatedComponent;
import com.telralix.iq.victoria.internal.report.NewReport;
import com.telralix.iq.victoria.internal.report.NormalizedComponent;
import com.telralix.iq.victoria.internal.report.NormalizedVulnerability;
import com.telralix.iq.victoria.internal.report.ReportConstituent;
import com.telralix.iq.victoria.internal.report.ReportEntity;
import com.telralix.iq.victoria.internal.report.ReportService;
import com.telralix.iq.victoria.internal.report.ScannedComponent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.dropwizard.metrics.MetricNameFormat;
import org.sonatype.goodies.dropwizard.service.ServiceSupport;
import org.sonatype.goodies.dropwizard.util.PrintBuffer;
import org.sonatype.goodies.packageurl.PackageUrl;

/**
 * {@link ComponentEvaluationService} implementation.
 */
@Named
@Singleton
@MetricNameFormat("service.component-evaluation.#name")
public class ComponentEvaluationServiceImpl
    extends ServiceSupport
    implements ComponentEvaluationService
{
  private final ComponentEvaluationConfiguration configuration;

  private final ReportService reportService;

  /**
   * When null, evaluators are started without member injection.
   */
  @Nullable
  private final Injector injector;

  /**
   * Non-null only between start and stop; evaluate relies on ensureStarted to avoid iterating it
   * while null.
   */
  private List<ComponentEvaluator> evaluators;

  @Inject
  public ComponentEvaluationServiceImpl(final ComponentEvaluationConfiguration configuration,
                                        final ReportService reportService,
                                        final @Nullable Injector injector)
  {
    this.configuration = Preconditions.checkNotNull(configuration);
    this.reportService = Preconditions.checkNotNull(reportService);
    this.injector = injector;
  }

  @Override
  protected void doStart() throws Exception {
    // Copied into an immutable list so later edits to the configuration's list do not change the
    // running set.
    evaluators = ImmutableList.copyOf(configuration.getEvaluators());
    for (ComponentEvaluator evaluator : evaluators) {
      // inject fields if needed
      if (injector != null) {
        injector.injectMembers(evaluator);
      }
      // Evaluators start in list order; if one throws, start fails and the ones after it are never
      // started.
      evaluator.start();
    }
  }

  @Override
  protected void doStop() throws Exception {
    for (ComponentEvaluator evaluator : evaluators) {
      // If one evaluator's stop throws, the rest are not stopped and the list is not cleared.
      evaluator.stop();
    }
    evaluators = null;
  }

  @Override
  @Timed
  public void evaluate(final NewReport newReport) {
    Preconditions.checkNotNull(newReport);

    // should always be started
    ensureStarted();

    Stopwatch watch = Stopwatch.createStarted();

    log.info("Evaluating: {} - {} - {}",
        newReport.getApplicationName(),
        newReport.getEvaluationDate(),
        newReport.getStage()
    );
    log.debug("Report: {}", newReport);

    // The report is stored before any checks on its components, so it exists even when evaluation
    // is refused further down.
    ReportEntity report = reportService.create(newReport);

    // construct evaluation request
    ComponentEvaluationRequest evaluationRequest = new ComponentEvaluationRequest();
    evaluationRequest.setComponents(newReport.getComponents());

    // now start evaluating
    evaluate(report, evaluationRequest);

    log.info("Evaluation complete; {}", watch);
  }

  private void evaluate(final ReportEntity report, final ComponentEvaluationRequest request) {
    //
    // NOTE: Each evaluator result is appended as it comes in, rather than capturing all results
    //       before persisting, so reports can be viewed incrementally
    //

    List<ScannedComponent> components = request.getComponents();
    // An empty list throws here, before EVALUATING is set, so the report stays UNKNOWN.
    Preconditions.checkState(!components.isEmpty(), "One or more components required");

    // The status moves to EVALUATING before any evaluator runs, and to DONE after the loop,
    // whatever the individual evaluators did.
    reportService.updateStatus(report, ReportEntity.Status.EVALUATING);

    if (log.isDebugEnabled()) {
      explain(request.getComponents());
    }

    // invoke all evaluators in order
    for (ComponentEvaluator evaluator : evaluators) {
      try {
        // Every evaluator receives the same request instance.
        evaluate(report, request, evaluator);
      }
      catch (Exception e) {
        // log the failure and continue with the next evaluator
        log.error("Evaluator failed", e);
      }
    }

    reportService.updateStatus(report, ReportEntity.Status.DONE);
  }

  private void evaluate(final ReportEntity report, final ComponentEvaluationRequest request, final ComponentEvaluator evaluator) throws Exception {
    Stopwatch watch = Stopwatch.createStarted();

    log.debug("Evaluator: {}", evaluator);

    // The evaluator's own exceptions propagate to the loop in the caller, which logs them, so
    // nothing from that evaluator is persisted.
    ComponentEvaluationResult result = evaluator.evaluate(request);

    if (log.isDebugEnabled()) {
      explain(result.getComponents());
    }

    // Each constituent is labelled with the evaluator's type, giving one constituent per
    // successful evaluator on the report.
    ReportConstituent constituent = new ReportConstituent(
        evaluator.getType(),
        result.getComponents()
    );

    // construct a map of the original/input components
    Map<PackageUrl, ScannedComponent> lookup = request.getComponents().stream()
        .collect(Collectors.toMap(ScannedComponent::getIdentifier, Function.identity()));

    // make result projection
    for (EvaluatedComponent evaluated : result.getComponents()) {
      // Results are matched back to their input by package URL. An evaluated component whose
      // identifier was not in the request gets null as its scanned partner. Two scanned components
      // with the same identifier make toMap throw, which the caller catches, so that evaluator
      // adds nothing.
      ScannedComponent scanned = lookup.get(evaluated.getIdentifier());

      // The constituent is built in memory here and only persisted after every result has been
      // paired.
      constituent.add(evaluated, scanned);
    }

    // persist constituent
    reportService.appendConstituent(report, constituent);

    log.debug("Finished; {}", watch);
  }

  /**
   * Logs how many components there are, then for each one either its full vulnerability list at
   * trace level or only the vulnerability count at debug level. Callers invoke it only when debug
   * logging is enabled.
   */
  private void explain(final List<? extends NormalizedComponent> components) {
    log.debug("{} normalized components:", components.size());
    for (NormalizedComponent component : components) {
      if (log.isTraceEnabled()) {
        PrintBuffer buff = new PrintBuffer();

        Set<NormalizedVulnerability> vulns = component.getVulnerabilities();

        buff.format("%s vulnerabilities:%n", vulns.size());
        for (NormalizedVulnerability vulnerability : vulns) {
          buff.format("  %s %s%n", vulnerability.getType(), vulnerability.getName());
        }

        log.trace("{}\n{}", component.getIdentifier(), buff.toString());
      }
      else {
        log.debug("{}; {} vulnerabilities", component.getIdentifier(), component.getVulnerabilities().size());
      }
    }
  }
}
