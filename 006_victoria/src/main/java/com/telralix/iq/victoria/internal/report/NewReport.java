/*
 * Collects the fields needed to create a stored report from an application, its evaluation
 * payload, the generated report and the report data, wrapping each raw component in a
 * ScannedComponent. The four-argument constructor checks that the inputs and most derived values
 * are non-null. The no-argument constructor plus setters let the object be filled field by field,
 * with no checks at all. ReportEntity reads these values through the getters when it is built, and
 * there the null checks apply again.
 */
package com.telralix.iq.victoria.internal.report;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.iqclient.api.Application;
import com.telralix.iq.victoria.iqclient.api.ApplicationReport;
import com.telralix.iq.victoria.iqclient.api.ApplicationReportData;
import com.telralix.iq.victoria.iqclient.webhook.ApplicationEvaluationPayload;

import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

/**
 * Input used to construct a new report.
 *
 */
public class NewReport
{
  private String applicationId;

  private String applicationPublicId;

  private String applicationName;

  private String policyEvaluationId;

  private String stage;

  private DateTime evaluationDate;

  private String applicationReportPath;

  /**
   * Built once from the report data; the setter can replace it with any list, including null.
   */
  private List<ScannedComponent> components;

  public NewReport(final Application application,
                   final ApplicationEvaluationPayload.ApplicationEvaluation evaluation,
                   final ApplicationReport report,
                   final ApplicationReportData reportData)
  {
    Preconditions.checkNotNull(application);
    Preconditions.checkNotNull(evaluation);
    Preconditions.checkNotNull(report);
    Preconditions.checkNotNull(reportData);

    // Each required value is checked as it is read, so a missing id, public id, name, evaluation
    // id, stage or date fails with NullPointerException before the object exists.
    this.applicationId = Preconditions.checkNotNull(application.getId());
    this.applicationPublicId = Preconditions.checkNotNull(application.getPublicId());
    this.applicationName = Preconditions.checkNotNull(application.getName());
    this.policyEvaluationId = Preconditions.checkNotNull(evaluation.getPolicyEvaluationId());
    this.stage = Preconditions.checkNotNull(evaluation.getStage());
    this.evaluationDate = Preconditions.checkNotNull(evaluation.getEvaluationDate());
    // Not null-checked here. A null value passes this constructor but makes the ReportEntity
    // constructor throw NullPointerException later.
    this.applicationReportPath = report.getReportHtmlUrl();
    Preconditions.checkNotNull(reportData.getComponents());
    // Each raw component is wrapped one-to-one, so the list keeps the source order and size; an
    // empty source gives an empty list.
    this.components = reportData.getComponents().stream().map(ScannedComponent::new).collect(Collectors.toList());
  }

  /**
   * Leaves every field null until the setters run.
   */
  public NewReport() {
  }

  public String getApplicationId() {
    return applicationId;
  }

  public void setApplicationId(final String applicationId) {
    this.applicationId = applicationId;
  }

  public String getApplicationPublicId() {
    return applicationPublicId;
  }

  public void setApplicationPublicId(final String applicationPublicId) {
    this.applicationPublicId = applicationPublicId;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(final String applicationName) {
    this.applicationName = applicationName;
  }

  public String getPolicyEvaluationId() {
    return policyEvaluationId;
  }

  public void setPolicyEvaluationId(final String policyEvaluationId) {
    this.policyEvaluationId = policyEvaluationId;
  }

  public String getStage() {
    return stage;
  }

  public void setStage(final String stage) {
    this.stage = stage;
  }

  public DateTime getEvaluationDate() {
    return evaluationDate;
  }

  public void setEvaluationDate(final DateTime date) {
    this.evaluationDate = date;
  }

  public String getApplicationReportPath() {
    return applicationReportPath;
  }

  public void setApplicationReportPath(final String path) {
    this.applicationReportPath = path;
  }

  public List<ScannedComponent> getComponents() {
    return components;
  }

  public void setComponents(final List<ScannedComponent> components) {
    this.components = components;
  }

  @Override
  public String toString() {
    // The component list is not included in the text.
    return MoreObjects.toStringHelper(this)
        .add("applicationId", applicationId)
        .add("applicationPublicId", applicationPublicId)
        .add("applicationName", applicationName)
        .add("policyEvaluationId", policyEvaluationId)
        .add("stage", stage)
        .add("evaluationDate", evaluationDate)
        .add("applicationReportPath", applicationReportPath)
        .toString();
  }
}
