// Stand-in for the goodies Hibernate module: binds the bundle's SessionFactory.
package org.sonatype.goodies.dropwizard.hibernate;

import com.google.inject.AbstractModule;

import io.dropwizard.hibernate.HibernateBundle;

import org.hibernate.SessionFactory;

public class HibernateModule
    extends AbstractModule
{
  private final HibernateBundle<?> bundle;

  public HibernateModule(final HibernateBundle<?> bundle) {
    this.bundle = bundle;
  }

  @Override
  protected void configure() {
    bind(SessionFactory.class).toInstance(bundle.getSessionFactory());
  }
}
