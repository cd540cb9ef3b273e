/*
 * Stores one ReportConstituent as a row of report_constituents linked to its parent ReportEntity.
 * The public constructor copies the type, the four counts and the component list reference from a
 * filled-in constituent. The list is written as JSON into a single column by
 * EvaluatedComponentListConverter. The id comes from a database sequence when the entity is
 * persisted.
 */
package com.telralix.iq.victoria.internal.report;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * {@link ReportConstituent} persistent representation.
 *
 */
@Entity
@Table(name = "report_constituents")
public class ReportConstituentEntity
    implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * With allocationSize 1, each insert takes the next sequence value directly instead of reserving
   * a block of ids.
   */
  @Id
  @Column(name = "id")
  @SequenceGenerator(name="report_constituents_sequence_generator", sequenceName="report_constituents_sequence", allocationSize=1)
  @GeneratedValue(generator="report_constituents_sequence_generator")
  private Long id;

  /**
   * The foreign key is not nullable, so every constituent must belong to a report.
   */
  @ManyToOne
  @JoinColumn(name = "report_id", nullable = false)
  private ReportEntity report;

  @Column(name = "type")
  private String type;

  @Column(name = "vulnerability_count")
  private int vulnerabilityCount;

  @Column(name = "true_positive_count")
  private int truePositiveCount;

  @Column(name = "false_negative_count")
  private int falseNegativeCount;

  @Column(name = "false_positive_count")
  private int falsePositiveCount;

  @Column(name = "components")
  @Convert(converter = EvaluatedComponentListConverter.class)
  private List<? extends EvaluatedComponent> components;

  /**
   * Constructor for JPA; it leaves report and all other fields unset.
   */
  protected ReportConstituentEntity() {
  }

  public ReportConstituentEntity(final ReportEntity report, final ReportConstituent constituent) {
    this.report = Preconditions.checkNotNull(report);
    // A null constituent fails here with NullPointerException from the getType call.
    this.type = Preconditions.checkNotNull(constituent.getType());
    this.vulnerabilityCount = constituent.getVulnerabilityCount();
    this.truePositiveCount = constituent.getTruePositiveCount();
    this.falseNegativeCount = constituent.getFalseNegativeCount();
    this.falsePositiveCount = constituent.getFalsePositiveCount();
    // This is the same list object as the constituent's, so later changes to that list show up
    // here.
    this.components = constituent.getComponents();
  }

  public long getId() {
    // Throws IllegalStateException until the entity has been persisted and given an id.
    Preconditions.checkState(id != null, "ID not attached");
    return id;
  }

  public ReportEntity getReport() {
    return report;
  }

  public String getType() {
    return type;
  }

  public int getVulnerabilityCount() {
    return vulnerabilityCount;
  }

  public int getTruePositiveCount() {
    return truePositiveCount;
  }

  public int getFalseNegativeCount() {
    return falseNegativeCount;
  }

  public int getFalsePositiveCount() {
    return falsePositiveCount;
  }

  public List<? extends EvaluatedComponent> getComponents() {
    return components;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("report.id", report.getId())
        .add("type", type)
        .add("vulnerabilityCount", vulnerabilityCount)
        .add("truePositiveCount", truePositiveCount)
        .add("falseNegativeCount", falseNegativeCount)
        .add("falsePositiveCount", falsePositiveCount)
        .toString();
  }
}
