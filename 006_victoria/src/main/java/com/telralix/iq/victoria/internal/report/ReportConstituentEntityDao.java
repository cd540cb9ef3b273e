/*
 * Reads and inserts ReportConstituentEntity rows through the current Hibernate session of the
 * injected session factory.
 */
package com.telralix.iq.victoria.internal.report;

import com.google.common.base.Preconditions;

import io.dropwizard.hibernate.AbstractDAO;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ReportConstituentEntity} data-access object.
 *
 */
@Named
@Singleton
public class ReportConstituentEntityDao
    extends AbstractDAO<ReportConstituentEntity>
{
  private static final Logger log = LoggerFactory.getLogger(ReportConstituentEntityDao.class);

  @Inject
  public ReportConstituentEntityDao(final SessionFactory sessionFactory) {
    super(sessionFactory);
  }

  @Nullable
  public ReportConstituentEntity read(final long id) {
    log.trace("Read: {}", id);
    // Returns null when no row has this id.
    return get(id);
  }

  public ReportConstituentEntity add(final ReportConstituentEntity entity) {
    Preconditions.checkNotNull(entity);
    log.trace("Add: {}", entity);
    // The entity's report must be set, since report_id is not nullable.
    return persist(entity);
  }
}
