// Stand-in for the goodies client filter that sends HTTP basic authentication.
package org.sonatype.goodies.dropwizard.client;

import java.util.Base64;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BasicAuthenticationRequestFilter
    implements ClientRequestFilter
{
  private final String header;

  public BasicAuthenticationRequestFilter(final BasicAuthenticationConfiguration config) {
    String password = config.getPassword() != null ? config.getPassword() : "";
    this.header = "Basic " + Base64.getEncoder().encodeToString((config.getUsername() + ":" + password).getBytes(UTF_8));
  }

  @Override
  public void filter(final ClientRequestContext request) {
    request.getHeaders().putSingle(HttpHeaders.AUTHORIZATION, header);
  }
}
