/*
 * Builds a new Client on each call from the project's settings and the IDE-wide HTTP proxy
 * settings. The no-argument create reads the username and password from the project configuration
 * and delegates to the two-argument form. That form sets the user agent and timeouts and routes
 * through the IDE proxy unless the server host is a proxy exception. It registers the server
 * credentials for any scope, plus proxy credentials when the IDE proxy needs authentication. The
 * caller owns the returned Client and closes it to release the HttpClient.
 */
package com.telralix.iq.idea.client;

import com.intellij.openapi.project.Project;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.net.IdeaWideProxySelector;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link Client} factory for a project.
 */
public class ClientFactory
  extends ProjectComponentSupport
{
  /**
   * Read on every create call, so configuration changes apply to the next client built.
   */
  private final ProjectSettings projectSettings;

  private final UserAgentProvider userAgentProvider;

  public ClientFactory(final Project project,
                       final ProjectSettings projectSettings,
                       final UserAgentProvider userAgentProvider)
  {
    super(project);
    this.projectSettings = projectSettings;
    this.userAgentProvider = userAgentProvider;
  }

  /**
   * Create a new client instance.
   */
  public Client create() {
    ProjectSettings.Configuration config = projectSettings.getConfiguration();
    return create(config.getUsername(), config.getPassword());
  }

  /**
   * Create a new client instance with given credentials.
   */
  public Client create(final String username, final String password) {
    HttpClientBuilder builder = HttpClients.custom();
    builder.setUserAgent(userAgentProvider.get());

    RequestConfig.Builder request = RequestConfig.custom();
    // Values are in milliseconds: 20 seconds to connect and 60 seconds waiting for data on the
    // socket.
    request.setConnectTimeout(20000);
    request.setSocketTimeout(60000);

    ProjectSettings.Configuration config = projectSettings.getConfiguration();
    // A malformed server URL yields a null host name, and that null is passed on to the proxy
    // exception check.
    String hostName = parseHostFromUrl(config.getServerUrl());
    setProxyIfEnabled(request, hostName);
    builder.setDefaultRequestConfig(request.build());

    // One provider serves both as the HttpClient default and as the Client's source for preemptive
    // basic auth on each request's host.
    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    Credentials credentials = new UsernamePasswordCredentials(username, password);
    // AuthScope.ANY makes these server credentials apply to any host, port, realm and scheme.
    credentialsProvider.setCredentials(AuthScope.ANY, credentials);
    setProxyCredentialsIfEnabled(credentialsProvider);
    builder.setDefaultCredentialsProvider(credentialsProvider);

    CloseableHttpClient httpClient = builder.build();
    return new Client(httpClient, credentialsProvider);
  }

  /**
   * Reads the IDE proxy settings at call time. A proxy is set only when the IDE uses an HTTP proxy
   * and the host is not a proxy exception.
   */
  private static void setProxyIfEnabled(@NotNull RequestConfig.Builder builder, @Nullable String hostName) {
    HttpConfigurable config = HttpConfigurable.getInstance();
    IdeaWideProxySelector proxySelector = config.getOnlyBySettingsSelector();
    //noinspection deprecation
    if (config.USE_HTTP_PROXY && !proxySelector.isProxyException(hostName)) {
      //noinspection deprecation
      builder.setProxy(new HttpHost(config.PROXY_HOST, config.PROXY_PORT));
    }
  }

  /**
   * When the IDE proxy needs authentication, registers the proxy login twice for the proxy host
   * and port. The first copy is NT credentials for the NTLM scheme, with no workstation or domain.
   * The second is a plain username and password for any scheme.
   */
  private static void setProxyCredentialsIfEnabled(@NotNull CredentialsProvider provider) {
    HttpConfigurable config = HttpConfigurable.getInstance();
    //noinspection deprecation
    if (config.USE_HTTP_PROXY && config.PROXY_AUTHENTICATION) {
      provider.setCredentials(
          //noinspection deprecation
          new AuthScope(config.PROXY_HOST, config.PROXY_PORT, AuthScope.ANY_REALM, "NTLM"),
          //noinspection deprecation
          new NTCredentials(config.PROXY_LOGIN, config.getPlainProxyPassword(), null, null)
      );
      provider.setCredentials(
          //noinspection deprecation
          new AuthScope(config.PROXY_HOST, config.PROXY_PORT),
          //noinspection deprecation
          new UsernamePasswordCredentials(config.PROXY_LOGIN, config.getPlainProxyPassword())
      );
    }
  }

  private static String parseHostFromUrl(@NotNull String serverUrl) {
    try {
      return new URL(serverUrl).getHost();
    }
    catch (MalformedURLException e) {
      return null;
    }
  }
}
