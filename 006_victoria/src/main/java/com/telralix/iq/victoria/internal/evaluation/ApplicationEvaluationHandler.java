/*
 * Turns an application-evaluation webhook event into a component evaluation. It resolves the
 * application from the evaluation's owner id, finds the matching application report and then that
 * report's data through the IQ server service, packs all four into a NewReport and passes it to
 * the component evaluation service. The lookups run in this order because each one needs the
 * result of the one before. Events are delivered asynchronously, and several can run at once on
 * this singleton, which holds no state besides its two services.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.telralix.iq.victoria.internal.iqserver.IqServerService;
import com.telralix.iq.victoria.internal.report.NewReport;
import com.telralix.iq.victoria.iqclient.api.Application;
import com.telralix.iq.victoria.iqclient.api.ApplicationReport;
import com.telralix.iq.victoria.iqclient.api.ApplicationReportData;
import com.telralix.iq.victoria.iqclient.webhook.ApplicationEvaluationPayload;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.sonatype.goodies.dropwizard.events.EventAware;
import org.sonatype.goodies.dropwizard.service.ServiceSupport;

/**
 * {@link ApplicationEvaluationEvent} event handler.
 */
@Named
@Singleton
public class ApplicationEvaluationHandler
    extends ServiceSupport
    implements EventAware, EventAware.Asynchronous
{
  private final IqServerService iqServerService;

  private final ComponentEvaluationService componentEvaluationService;

  @Inject
  public ApplicationEvaluationHandler(final IqServerService iqServerService,
                                      final ComponentEvaluationService componentEvaluationService)
  {
    this.iqServerService = Preconditions.checkNotNull(iqServerService);
    this.componentEvaluationService = Preconditions.checkNotNull(componentEvaluationService);
  }

  /**
   * AllowConcurrentEvents tells the Guava event bus it may call this method from several threads
   * without synchronizing them.
   */
  @Subscribe
  @AllowConcurrentEvents
  public void on(final ApplicationEvaluationEvent event) {
    log.debug("ON: {}", event);

    ApplicationEvaluationPayload payload = event.getPayload();
    ApplicationEvaluationPayload.ApplicationEvaluation evaluation = payload.getApplicationEvaluation();

    // resolve the application for the owner-id
    String applicationId = evaluation.getOwnerId();
    Application application = iqServerService.getApplication(applicationId);
    // A missing application or report ends handling with an IllegalStateException, before any
    // report is created or evaluated.
    Preconditions.checkState(application != null, "Unable to resolve application for ID: %s", applicationId);
    log.debug("Application: {}", application);

    // locate application-report for payload
    ApplicationReport report = iqServerService.getApplicationReport(evaluation);
    Preconditions.checkState(report != null, "Unable find report for: %s", evaluation);
    log.debug("Selected application-report: {}", report);

    // resolve the application-report data
    ApplicationReportData reportData = iqServerService.getApplicationReportData(report);
    log.debug("Application-report data: {}", reportData);

    // evaluate components
    componentEvaluationService.evaluate(new NewReport(
        application,
        evaluation,
        report,
        reportData
    ));
  }
}
