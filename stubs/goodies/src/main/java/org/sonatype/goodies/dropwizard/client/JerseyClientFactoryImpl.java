// Stand-in for the goodies Jersey client factory: builds clients with Dropwizard's JerseyClientBuilder.
package org.sonatype.goodies.dropwizard.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.dropwizard.client.JerseyClientBuilder;
import io.dropwizard.jackson.Jackson;
import io.dropwizard.setup.Environment;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Provider;
import javax.ws.rs.client.Client;

public class JerseyClientFactoryImpl
    implements JerseyClientFactory
{
  private final Provider<Environment> environment;

  private final UserAgentSupplier userAgent;

  public JerseyClientFactoryImpl(final Provider<Environment> environment, final UserAgentSupplier userAgent) {
    this.environment = environment;
    this.userAgent = userAgent;
  }

  /**
   * The mapper clients read and write JSON with; unknown properties are ignored.
   */
  public static ObjectMapper createObjectMapper() {
    return Jackson.newObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
  }

  @Override
  public Client create(final ExtJerseyClientConfiguration config, final String name,
                       @Nullable final ClientCustomizer customizer)
  {
    if (!config.getUserAgent().isPresent()) {
      config.setUserAgent(Optional.of(userAgent.get()));
    }
    JerseyClientBuilder builder = new JerseyClientBuilder(environment.get())
        .using(config)
        .using(createObjectMapper());
    if (customizer != null) {
      customizer.customize(builder);
    }
    return builder.build(name);
  }
}
