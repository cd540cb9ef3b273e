// Stand-in for the goodies endpoint exception: an HTTP error answer of an endpoint proxy.
package org.sonatype.goodies.dropwizard.client.endpoint;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public class EndpointException
    extends RuntimeException
{
  private final int status;

  public EndpointException(final WebApplicationException cause) {
    super(cause.getMessage(), cause);
    this.status = cause.getResponse().getStatus();
  }

  public boolean isStatus(final Response.Status status) {
    return this.status == status.getStatusCode();
  }
}
