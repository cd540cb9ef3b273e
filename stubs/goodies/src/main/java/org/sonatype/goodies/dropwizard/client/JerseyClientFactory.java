// Stand-in for the goodies Jersey client factory interface.
package org.sonatype.goodies.dropwizard.client;

import io.dropwizard.client.JerseyClientBuilder;

import javax.annotation.Nullable;
import javax.ws.rs.client.Client;

public interface JerseyClientFactory
{
  /**
   * Adjusts a client while it is built.
   */
  interface ClientCustomizer
  {
    void customize(JerseyClientBuilder builder);
  }

  Client create(ExtJerseyClientConfiguration config, String name, @Nullable ClientCustomizer customizer);

  default Client create(final ExtJerseyClientConfiguration config, final String name) {
    return create(config, name, null);
  }
}
