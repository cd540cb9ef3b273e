/*
 * Reports IQ Server health by delegating each check to the service implementation's healthCheck
 * method. The concrete class is injected because the IqServerService interface does not declare
 * healthCheck.
 */
package com.telralix.iq.victoria.internal.iqserver;

import com.codahale.metrics.health.HealthCheck;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * IQ Server {@link HealthCheck}.
 */
@Named("iq-server")
@Singleton
public class IqServerHealthCheck
    extends HealthCheck
{
  private final IqServerServiceImpl iqServerService;

  @Inject
  public IqServerHealthCheck(final IqServerServiceImpl iqServerService) {
    this.iqServerService = checkNotNull(iqServerService);
  }

  @Override
  protected Result check() throws Exception {
    return iqServerService.healthCheck();
  }
}
