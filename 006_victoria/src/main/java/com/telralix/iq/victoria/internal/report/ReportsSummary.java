/*
 * Totals a list of report entities. The report count is the list size, while the component count,
 * vulnerability count and per-type constituent counts are sums over each report's ReportSummary.
 * Those summaries are also kept in list order. An empty list gives zero counts, an empty map and
 * an empty list.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Summary of all stored reports: totals, and each report's summary.
 */
public class ReportsSummary
{
  @JsonProperty
  private final int reportCount;

  @JsonProperty
  private int componentCount;

  @JsonProperty
  private int vulnerabilityCount;

  /**
   * Counts per evaluator type, summed over the reports.
   */
  @JsonProperty
  private final Map<String, ReportSummary.Counts> constituents = new TreeMap<>();

  @JsonProperty
  private final List<ReportSummary> reports = new ArrayList<>();

  public ReportsSummary(final List<ReportEntity> entities) {
    this.reportCount = entities.size();
    for (ReportEntity entity : entities) {
      ReportSummary summary = entity.getSummary();
      reports.add(summary);
      componentCount += summary.getComponentCount();
      vulnerabilityCount += summary.getVulnerabilityCount();
      // Each type gets a fresh Counts that the report's counts are added into, so the map never
      // holds a report's own Counts object. For example, 4 and 2 true positives for "dc" in two
      // reports give 6.
      summary.getConstituents().forEach((type, counts) ->
          constituents.computeIfAbsent(type, key -> new ReportSummary.Counts()).add(counts));
    }
  }
}
