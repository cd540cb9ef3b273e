/*
 * Lists, reads, saves and deletes ReportEntity rows in the current Hibernate session.
 */
package com.telralix.iq.victoria.internal.report;

import com.google.common.base.Preconditions;

import io.dropwizard.hibernate.AbstractDAO;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;

import org.hibernate.SessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ReportEntity} data-access object.
 *
 */
@Named
@Singleton
public class ReportEntityDao
    extends AbstractDAO<ReportEntity>
{
  private static final Logger log = LoggerFactory.getLogger(ReportEntityDao.class);

  @Inject
  public ReportEntityDao(SessionFactory sessionFactory) {
    super(sessionFactory);
  }

  public List<ReportEntity> browse() {
    // A criteria query with a root and no conditions selects every report, in no set order. Each
    // report's constituents load eagerly.
    CriteriaBuilder builder = currentSession().getCriteriaBuilder();
    CriteriaQuery<ReportEntity> query = builder.createQuery(getEntityClass());
    query.from(getEntityClass());
    return currentSession().createQuery(query).list();
  }

  @Nullable
  public ReportEntity read(final long id) {
    log.trace("Read: {}", id);
    return get(id);
  }

  public ReportEntity edit(final ReportEntity entity) {
    Preconditions.checkNotNull(entity);
    log.trace("Edit: {}", entity);
    // edit and add make the same persist call; the entity's fields and status are saved as they
    // stand.
    return persist(entity);
  }

  public ReportEntity add(final ReportEntity entity) {
    Preconditions.checkNotNull(entity);
    log.trace("Add: {}", entity);
    return persist(entity);
  }

  public void delete(final ReportEntity entity) {
    Preconditions.checkNotNull(entity);
    log.trace("Delete: {}", entity);
    // Constituent rows are removed too, through the REMOVE cascade on the report.
    currentSession().delete(entity);
  }

  public void delete(final long id) {
    log.debug("Delete: {}", id);
    // If no report has this id, get returns null and the overload above throws
    // NullPointerException.
    delete(get(id));
  }
}
