// Stand-in for the goodies health-check helper: GET a target and compare the status.
package org.sonatype.goodies.dropwizard.health;

import com.codahale.metrics.health.HealthCheck;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public final class HealthCheckHelper
{
  private HealthCheckHelper() {
  }

  public static HealthCheck.Result checkStatus(final WebTarget target, final Response.Status expected) {
    Response response = target.request().get();
    try {
      if (response.getStatus() == expected.getStatusCode()) {
        return HealthCheck.Result.healthy();
      }
      return HealthCheck.Result.unhealthy("%s answered %s", target.getUri(), response.getStatus());
    }
    finally {
      response.close();
    }
  }
}
