/*
 * Stores reports and constituents through two DAOs, with Dropwizard's @UnitOfWork wrapping each
 * method in a Hibernate session and transaction. Status changes alter the caller's entity and then
 * write it back. The summary is built from every stored report inside the same unit of work that
 * loaded them.
 */
package com.telralix.iq.victoria.internal.report;

import io.dropwizard.hibernate.UnitOfWork;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * {@link ReportService} implementation; each call is its own transaction.
 */
@Named
@Singleton
public class ReportServiceImpl
    implements ReportService
{
  private final ReportEntityDao reports;

  private final ReportConstituentEntityDao constituents;

  @Inject
  public ReportServiceImpl(final ReportEntityDao reports, final ReportConstituentEntityDao constituents) {
    this.reports = checkNotNull(reports);
    this.constituents = checkNotNull(constituents);
  }

  @Override
  @UnitOfWork
  public ReportEntity create(final NewReport report) {
    return reports.add(new ReportEntity(report));
  }

  @Override
  @UnitOfWork
  public void updateStatus(final ReportEntity report, final ReportEntity.Status status) {
    // The status is set on the caller's object before the write, so that object holds the new
    // status even if edit throws.
    report.setStatus(status);
    reports.edit(report);
  }

  @Override
  @UnitOfWork
  public void appendConstituent(final ReportEntity report, final ReportConstituent constituent) {
    // Only inserts the constituent row; the report entity itself is not edited here.
    constituents.add(new ReportConstituentEntity(report, constituent));
  }

  @Override
  @UnitOfWork
  public ReportsSummary getSummary() {
    return new ReportsSummary(reports.browse());
  }
}
