// Stand-in for the goodies request preconditions: a failed check answers 400.
package org.sonatype.goodies.dropwizard.jaxrs;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

public final class WebPreconditions
{
  private WebPreconditions() {
  }

  public static void checkRequest(final boolean condition, final String template, final Object... args) {
    if (!condition) {
      throw new WebApplicationException(String.format(template, args), Response.Status.BAD_REQUEST);
    }
  }
}
