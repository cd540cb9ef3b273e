/*
 * Assembles an Apache HttpClient for an IqClient. It sets the user agent, default headers,
 * timeouts and proxy or SOCKS routing, then either PKI or username/password authentication. The
 * no-argument create reads all inputs from the saved application settings. The credentials
 * provider that is built is also handed to the IqClient, and it is null for PKI or when no
 * username is given.
 */
package com.telralix.iq.idea.client;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.telralix.iq.idea.config.ApplicationSettings;

import java.net.URI;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;

/**
 * Factory for building IQ Clients.
 */
@Service
public final class IqClientFactory
{
  public static IqClientFactory getInstance() {
    return ApplicationManager.getApplication().getService(IqClientFactory.class);
  }

  public IqClient create() throws NoSuchAlgorithmException {
    ApplicationSettings.Configuration config = ApplicationSettings.getInstance().getStateWithPassword();
    return create(config.isPkiAuthentication(), config.getUsername(), config.getPassword().toCharArray(), URI.create(config.getIqServerUrl()));
  }

  public IqClient create(final boolean isPkiAuthentication, final String username, final char[] password,
              final URI iqServerUrl) throws NoSuchAlgorithmException
  {
    final HttpClientBuilder builder = HttpClients.custom();
    builder.setUserAgent(UserAgentProvider.getInstance().get());
    // A null password is passed to the header provider as null rather than converted.
    builder.setDefaultHeaders(
        HttpHeadersProvider.getInstance().getDefaultHeaders(username, password == null ? null : String.valueOf(password)));

    RequestConfig.Builder request = RequestConfig.custom();
    // Both timeouts are in milliseconds: 10 seconds to connect and 60 seconds of socket
    // inactivity.
    request.setConnectTimeout(10000);
    request.setSocketTimeout(60000);
    HttpConfigurableHelper httpConfigurableHelper = HttpConfigurableHelper.getInstance();
    // Proxy settings must go onto the request builder before it is built below, or the default
    // config would lack them.
    httpConfigurableHelper.setProxyIfEnabled(request, iqServerUrl);

    builder.setDefaultRequestConfig(request.build());

    httpConfigurableHelper.setSocksSocketFactoryIfEnabled(builder, iqServerUrl);

    CredentialsProvider credentialsProvider = null;
    // PKI Authentication
    if (isPkiAuthentication) {
      // PKI relies on the JVM's default SSL context for client certificates, so no credentials
      // provider is created.
      builder.setSSLContext(SSLContext.getDefault());
    }
    // User/Pass Authentication. When username is empty/null, we rely on other mechanisms.
    else if (!StringUtils.isEmpty(username)) {
      //build a basic credentials-provider setup to contribute our one credentials
      credentialsProvider = new BasicCredentialsProvider();
      Credentials credentials = new UsernamePasswordCredentials(username, String.valueOf(password));
      credentialsProvider.setCredentials(AuthScope.ANY, credentials);
      // Proxy credentials join the same provider only on this username branch, so PKI and
      // anonymous setups never get them here.
      httpConfigurableHelper.setProxyCredentialsIfEnabled(credentialsProvider, iqServerUrl);
      builder.setDefaultCredentialsProvider(credentialsProvider);
    }

    // Lets JVM system properties supply HttpClient settings that were not set explicitly above.
    builder.useSystemProperties();

    CloseableHttpClient httpClient = builder.build();
    return new IqClient(httpClient, iqServerUrl, credentialsProvider);
  }
}
