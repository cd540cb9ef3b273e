/*
 * Flattens one stored report into JSON-ready values: its identifying fields, its component count,
 * the summed vulnerability counts of its components, and a tally of constituent counts per
 * constituent type. The TreeMap keeps the types sorted, so the JSON keys come out in alphabetical
 * order. ReportsSummary reads the package-private getters and merges the per-type Counts with add.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.TreeMap;

import org.joda.time.DateTime;

/**
 * Summary of a report: its components and, per evaluator type, the constituent's counts.
 */
public class ReportSummary
{
  @JsonProperty
  private final long id;

  @JsonProperty
  private final ReportEntity.Status status;

  @JsonProperty
  private final String applicationId;

  @JsonProperty
  private final String stage;

  @JsonProperty
  private final DateTime evaluationDate;

  @JsonProperty
  private final int componentCount;

  /**
   * Vulnerabilities the IQ server found.
   */
  @JsonProperty
  private int vulnerabilityCount;

  @JsonProperty
  private final Map<String, Counts> constituents = new TreeMap<>();

  public ReportSummary(final ReportEntity report) {
    this.id = report.getId();
    this.status = report.getStatus();
    this.applicationId = report.getApplicationId();
    this.stage = report.getStage();
    this.evaluationDate = report.getEvaluationDate();
    this.componentCount = report.getComponents().size();
    for (ScannedComponent component : report.getComponents()) {
      // The int field starts at 0, so components with 2 and 1 vulnerabilities give 3, and a report
      // with no components gives 0.
      vulnerabilityCount += component.getVulnerabilityCount();
    }
    for (ReportConstituentEntity constituent : report.getConstituents()) {
      // Constituents of the same type share one Counts entry. For example, two "dc" constituents
      // with vulnerability counts 3 and 3 give a single "dc" entry of 6. The enclosing class may
      // write these private fields of Counts directly.
      Counts counts = constituents.computeIfAbsent(constituent.getType(), type -> new Counts());
      counts.vulnerabilityCount += constituent.getVulnerabilityCount();
      counts.truePositiveCount += constituent.getTruePositiveCount();
      counts.falseNegativeCount += constituent.getFalseNegativeCount();
      counts.falsePositiveCount += constituent.getFalsePositiveCount();
    }
  }

  int getComponentCount() {
    return componentCount;
  }

  int getVulnerabilityCount() {
    return vulnerabilityCount;
  }

  Map<String, Counts> getConstituents() {
    return constituents;
  }

  /**
   * Vulnerability and true/false positive/negative counts.
   */
  public static class Counts
  {
    @JsonProperty
    private int vulnerabilityCount;

    @JsonProperty
    private int truePositiveCount;

    @JsonProperty
    private int falseNegativeCount;

    @JsonProperty
    private int falsePositiveCount;

    /**
     * Adds every field of other into this instance and leaves other unchanged. ReportsSummary uses
     * it to total the per-type counts across reports.
     */
    void add(final Counts other) {
      vulnerabilityCount += other.vulnerabilityCount;
      truePositiveCount += other.truePositiveCount;
      falseNegativeCount += other.falseNegativeCount;
      falsePositiveCount += other.falsePositiveCount;
    }
  }
}
