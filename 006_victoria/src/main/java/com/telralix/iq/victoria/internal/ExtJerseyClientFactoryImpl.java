/*
 * Creates Jersey HTTP clients the way the parent factory does, but first applies the
 * application-wide proxy setting. It is registered in VictoriaApplication as the
 * JerseyClientFactory binding, so injected users get this behaviour. A proxy set on an individual
 * client configuration is kept.
 */
package com.telralix.iq.victoria.internal;

import com.telralix.iq.victoria.VictoriaConfiguration;

import io.dropwizard.client.proxy.ProxyConfiguration;
import io.dropwizard.setup.Environment;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;
import javax.ws.rs.client.Client;

import org.sonatype.goodies.dropwizard.client.ExtJerseyClientConfiguration;
import org.sonatype.goodies.dropwizard.client.JerseyClientFactory;
import org.sonatype.goodies.dropwizard.client.JerseyClientFactoryImpl;
import org.sonatype.goodies.dropwizard.client.UserAgentSupplier;

import static com.google.common.base.Preconditions.checkNotNull;

@Named
@Singleton
public class ExtJerseyClientFactoryImpl
    extends JerseyClientFactoryImpl
{
  private final VictoriaConfiguration configuration;

  @Inject
  public ExtJerseyClientFactoryImpl(
      final Provider<Environment> environment,
      final UserAgentSupplier userAgent,
      final VictoriaConfiguration configuration)
  {
    super(environment, userAgent);
    // The configuration is read on each create call, not at construction.
    this.configuration = checkNotNull(configuration);
  }

  @Override
  public Client create(
      ExtJerseyClientConfiguration config,
      final String name,
      @Nullable JerseyClientFactory.ClientCustomizer customizer)
  {
    ProxyConfiguration proxyConfiguration = configuration.getProxyConfiguration();
    // The global proxy is used only when it exists and the client has none of its own. With both
    // set, the client's own proxy wins. The passed config is changed in place, so the caller's
    // object keeps the proxy afterwards.
    if (proxyConfiguration != null && config.getProxyConfiguration() == null) {
      config.setProxyConfiguration(proxyConfiguration);
    }
    return super.create(config, name, customizer);
  }
}
