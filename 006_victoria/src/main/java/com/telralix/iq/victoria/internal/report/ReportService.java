/*
 * Contract for storing a report, changing its status, attaching constituents to it and summarizing
 * every stored report.
 */
package com.telralix.iq.victoria.internal.report;

/**
 * Stores reports and their constituents.
 */
public interface ReportService
{
  ReportEntity create(NewReport report);

  void updateStatus(ReportEntity report, ReportEntity.Status status);

  void appendConstituent(ReportEntity report, ReportConstituent constituent);

  ReportsSummary getSummary();
}
