/*
 * Stores one application evaluation report as a row of reports. A row holds the application and
 * evaluation identifiers, the report path, a status, and the scanned components serialized into
 * one column by ScannedComponentListConverter. Per-type results live in ReportConstituentEntity
 * rows that point back to this report. They are loaded eagerly and deleted along with the report,
 * but are not saved through it. The public constructor takes every value from a NewReport and
 * requires each one to be non-null.
 */
package com.telralix.iq.victoria.internal.report;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

/**
 * Report persistent representation.
 *
 */
@Entity
@Table(name = "reports")
public class ReportEntity
    implements Serializable
{
  private static final long serialVersionUID = 1L;

  public enum Status
  {
    UNKNOWN, EVALUATING, DONE
  }

  @Id
  @Column(name = "id")
  @SequenceGenerator(name="reports_sequence_generator", sequenceName="reports_sequence", allocationSize=1)
  @GeneratedValue(generator="reports_sequence_generator")
  private Long id;

  @Column(name = "status")
  private Status status = Status.UNKNOWN;

  @Column(name = "application_id")
  private String applicationId;

  @Column(name = "policy_evaluation_id")
  private String policyEvaluationId;

  @Column(name = "stage")
  private String stage;

  @Column(name = "evaluation_date")
  @Type(type = "org.jadira.usertype.dateandtime.joda.PersistentDateTime")
  private DateTime evaluationDate;

  @Column(name = "application_report_path")
  private String applicationReportPath;

  @Column(name = "components")
  @Convert(converter = ScannedComponentListConverter.class)
  private List<ScannedComponent> components;

  /**
   * mappedBy makes the constituent's report field own the link. Only REMOVE cascades, so
   * constituents must be persisted separately.
   */
  @OneToMany(mappedBy = "report", fetch = FetchType.EAGER, cascade = CascadeType.REMOVE)
  private List<ReportConstituentEntity> constituents;

  public ReportEntity(final NewReport report) {
    Preconditions.checkNotNull(report);

    this.applicationId = Preconditions.checkNotNull(report.getApplicationId());
    this.policyEvaluationId = Preconditions.checkNotNull(report.getPolicyEvaluationId());
    this.stage = Preconditions.checkNotNull(report.getStage());
    this.evaluationDate = Preconditions.checkNotNull(report.getEvaluationDate());
    this.applicationReportPath = Preconditions.checkNotNull(report.getApplicationReportPath());
    this.components = Preconditions.checkNotNull(report.getComponents());
  }

  /**
   * Required for JPA
   */
  protected ReportEntity() {
  }

  public long getId() {
    // Throws IllegalStateException until the entity has been persisted.
    Preconditions.checkState(id != null, "ID not attached");
    return id;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = Preconditions.checkNotNull(status);
  }

  public String getApplicationId() {
    return applicationId;
  }

  public String getPolicyEvaluationId() {
    return policyEvaluationId;
  }

  public String getStage() {
    return stage;
  }

  public DateTime getEvaluationDate() {
    return evaluationDate;
  }

  public String getApplicationReportPath() {
    return applicationReportPath;
  }

  public List<ScannedComponent> getComponents() {
    return components;
  }

  public List<ReportConstituentEntity> getConstituents() {
    return constituents;
  }

  /**
   * True only for DONE; UNKNOWN and EVALUATING both give false.
   */
  public boolean isDone() {
    if (status == Status.DONE) {
      return true;
    }

    return false;
  }

  public ReportSummary getSummary() {
    // Creates a new summary on each call from this entity's current state.
    return new ReportSummary(this);
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("status", status)
        .add("applicationId", applicationId)
        .add("policyEvaluationId", policyEvaluationId)
        .add("stage", stage)
        .add("evaluationDate", evaluationDate)
        .toString();
  }
}
