// Stand-in for the goodies Hibernate AOP module: @UnitOfWork on Guice-made objects opens a session and transaction.
package org.sonatype.goodies.dropwizard.hibernate;

import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Provider;
import com.google.inject.matcher.Matchers;

import io.dropwizard.hibernate.HibernateBundle;
import io.dropwizard.hibernate.UnitOfWork;
import io.dropwizard.hibernate.UnitOfWorkAspect;

import org.hibernate.SessionFactory;

public class HibernateAopModule
    extends AbstractModule
{
  @Override
  protected void configure() {
    Provider<SessionFactory> sessionFactory = getProvider(SessionFactory.class);
    bindInterceptor(Matchers.any(), Matchers.annotatedWith(UnitOfWork.class), invocation -> {
      UnitOfWorkAspect aspect = new UnitOfWorkAspect(ImmutableMap.of(HibernateBundle.DEFAULT_NAME, sessionFactory.get()));
      aspect.beforeStart(invocation.getMethod().getAnnotation(UnitOfWork.class));
      try {
        Object result = invocation.proceed();
        aspect.afterEnd();
        return result;
      }
      catch (Throwable e) {
        aspect.onError();
        throw e;
      }
      finally {
        aspect.onFinish();
      }
    });
  }
}
