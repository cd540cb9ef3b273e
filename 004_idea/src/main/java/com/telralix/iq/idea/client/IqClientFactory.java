/*
 * Builds IqClient instances on top of an Apache HttpClient configured with a user agent, timeouts,
 * the IDE proxy settings, and either the system SSL context (PKI) or username and password
 * credentials. The no-argument create reads the stored settings, including the password, and
 * delegates to the full overload.
 */
package com.telralix.iq.idea.client;

import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import java.net.URI;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

public class IqClientFactory extends ProjectComponentSupport {

  private final ApplicationSettings applicationSettings;

  private final UserAgentProvider userAgentProvider;

  private final InstanceIdProvider instanceIdProvider;

  private final HttpConfigurableHelper httpConfigurableHelper;

  public IqClientFactory(Project project,
                         ApplicationSettings applicationSettings,
                         UserAgentProvider userAgentProvider,
                         InstanceIdProvider instanceIdProvider,
                         HttpConfigurableHelper httpConfigurableHelper)
  {
    super(project);
    this.applicationSettings = applicationSettings;
    this.userAgentProvider = userAgentProvider;
    this.instanceIdProvider = instanceIdProvider;
    this.httpConfigurableHelper = httpConfigurableHelper;
  }

  public IqClient create() {
    ApplicationSettings.Configuration config = applicationSettings.getStateWithPassword();
    return create(config.isPkiAuthentication(),
        config.getUsername(),
        config.getPassword().toCharArray(),
        URI.create(config.getIqServerUrl()));
  }

  public IqClient create(final boolean pkiAuthentication,
                         final String username,
                         final char[] password,
                         final URI iqServerUrl)
  {
    final HttpClientBuilder builder = HttpClients.custom();
    builder.setUserAgent(userAgentProvider.get());
    RequestConfig.Builder request = RequestConfig.custom();
    // Timeouts are in milliseconds, so the client waits 20 s to connect and 60 s for data between
    // packets.
    request.setConnectTimeout(20000);
    request.setSocketTimeout(60000);
    // The HTTP proxy must be set before build() on the next line, because a built RequestConfig is
    // immutable.
    httpConfigurableHelper.setProxyIfEnabled(request, iqServerUrl);
    builder.setDefaultRequestConfig(request.build());
    httpConfigurableHelper.setSocksSocketFactoryIfEnabled(builder, iqServerUrl);

    CredentialsProvider provider = null;
    // With PKI no credentials provider is created, so provider stays null, no proxy credentials
    // are registered and IqClient receives null.
    if (pkiAuthentication) {
      final SSLContext context = SSLContexts.createSystemDefault();
      builder.setSslcontext(context);
    }
    else if (!StringUtils.isEmpty(username)) {
      provider = new BasicCredentialsProvider();
      Credentials credentials = new UsernamePasswordCredentials(username, String.valueOf(password));
      // AuthScope.ANY matches every host. The proxy entries added next have narrower scopes and
      // are the ones matched for the proxy host.
      provider.setCredentials(AuthScope.ANY, credentials);

      httpConfigurableHelper.setProxyCredentialsIfEnabled(provider, iqServerUrl);

      builder.setDefaultCredentialsProvider(provider);
    }

    // The builder reads JVM system properties only for the components it creates itself. A
    // connection manager set by setSocksSocketFactoryIfEnabled or an explicit SSL context is kept
    // as set.
    builder.useSystemProperties();
    CloseableHttpClient httpClient = builder.build();

    return new IqClient(httpClient, iqServerUrl, provider, instanceIdProvider);
  }
}
