/*
 * Applies the IDE's proxy settings to Apache HttpClient builders and to the JVM's default
 * authenticator. Only a static proxy configuration is acted on. Non-SOCKS proxies go through
 * setProxyIfEnabled and setProxyCredentialsIfEnabled, while a SOCKS proxy instead gets a
 * connection manager whose sockets connect through it; the protocol check in
 * isHttpProxyEnabledForUrl keeps these two paths apart. A URI whose host matches the configured
 * exception list gets no proxy on either path. The service is obtained through getInstance and
 * holds no state of its own.
 */
package com.telralix.iq.idea.client;

import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.util.net.ProxyConfiguration;
import com.intellij.util.net.ProxyCredentialProvider;
import com.intellij.util.net.ProxyCredentialStore;
import com.intellij.util.net.ProxySettings;
import com.intellij.util.net.ProxyUtils;
import com.telralix.iq.idea.client.proxy.SocksAwareConnectionSocketFactory;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.jetbrains.annotations.NotNull;

@Service
public final class HttpConfigurableHelper
{
  public static HttpConfigurableHelper getInstance() {
    return ApplicationManager.getApplication().getService(HttpConfigurableHelper.class);
  }

  /**
   * Sets the proxy host and port on the request config only for a static, non-SOCKS configuration
   * whose exceptions do not match the URI host; otherwise the builder is left unchanged.
   */
  public void setProxyIfEnabled(@NotNull RequestConfig.Builder builder, @NotNull URI uri) {
    if (builder == null) {
      reportNull(0);
    }

    if (uri == null) {
      reportNull(1);
    }

    ProxySettings proxySettings = ProxySettings.getInstance();
    ProxyConfiguration proxyConfiguration = proxySettings.getProxyConfiguration();
    if (proxyConfiguration instanceof ProxyConfiguration.StaticProxyConfiguration conf &&
        this.isHttpProxyEnabledForUrl(uri, conf)) {
      builder.setProxy(new HttpHost(conf.getHost(), conf.getPort()));
    }
  }

  /**
   * Before a browser opens the server: the IDE's proxy credentials answer proxy authentication.
   */
  public void setProxyIfNeeded(@NotNull final URI uri) {
    ProxySettings proxySettings = ProxySettings.getInstance();
    if (proxySettings.getProxyConfiguration() instanceof ProxyConfiguration.StaticProxyConfiguration conf &&
        this.isHttpProxyEnabledForUrl(uri, conf)) {
      Credentials proxyCredentials = ProxyUtils.getStaticProxyCredentials(proxySettings,
          (ProxyCredentialProvider) ProxyCredentialStore.getInstance());
      if (proxyCredentials != null && StringUtils.isNotEmpty(proxyCredentials.getUserName())) {
        // Replaces the JVM-wide default authenticator, so it applies to every later java.net
        // connection in the process, not only this URI. The password defaults to an empty string
        // because ProxyAuthenticator calls toCharArray on it.
        Authenticator.setDefault(new ProxyAuthenticator(proxyCredentials.getUserName(),
            StringUtils.defaultString(proxyCredentials.getPasswordAsString())));
      }
    }
  }

  private HttpClientConnectionManager getHttpClientConnectionManager(
      ProxyConfiguration.StaticProxyConfiguration proxyConfiguration)
  {
    // Both schemes go through the SOCKS proxy: "https" through the SOCKS-aware factory, "http"
    // through plain sockets bound to the proxy.
    Proxy proxy = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(
        proxyConfiguration.getHost(), proxyConfiguration.getPort()));

    // Each call builds a new registry and pool. The http factory returns an unconnected socket
    // bound to the SOCKS proxy, which the plain factory then connects to the target host; https
    // uses the SOCKS-aware factory with the system default SSL context.
    Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
        .register("http", new PlainConnectionSocketFactory() {
          @Override
          public Socket createSocket(HttpContext context) {
            return new Socket(proxy);
          }
        })
        .register("https", new SocksAwareConnectionSocketFactory(SSLContexts.createSystemDefault(), proxy))
        .build();

    return new PoolingHttpClientConnectionManager(registry);
  }

  /**
   * For a static SOCKS configuration whose exception list does not match the URI host, the
   * connection manager is replaced for every request the builder makes.
   */
  public void setSocksSocketFactoryIfEnabled(HttpClientBuilder builder, URI uri) {
    ProxySettings proxySettings = ProxySettings.getInstance();
    ProxyConfiguration proxyConfiguration = proxySettings.getProxyConfiguration();
    if (proxyConfiguration instanceof ProxyConfiguration.StaticProxyConfiguration conf) {
      // A blank host is tested as an empty string against the exceptions matcher.
      String host = StringUtils.isBlank(uri.getHost()) ? "" : uri.getHost();
      // Only SOCKS reaches here, the one protocol isHttpProxyEnabledForUrl rejects, so for the
      // same settings a URI gets either this connection manager or an HTTP proxy on the request
      // config, not both.
      if (conf.getProtocol() == ProxyConfiguration.ProxyProtocol.SOCKS
          && !ProxyConfiguration.buildProxyExceptionsMatcher(conf.getExceptions()).test(host)) {
        builder.setConnectionManager(getHttpClientConnectionManager(conf));
      }
    }
  }

  public void setProxyCredentialsIfEnabled(@NotNull CredentialsProvider provider, @NotNull URI uri) {
    if (provider == null) {
      reportNull(2);
    }

    if (uri == null) {
      reportNull(3);
    }

    ProxySettings proxySettings = ProxySettings.getInstance();
    ProxyConfiguration proxyConfiguration = proxySettings.getProxyConfiguration();
    if (proxyConfiguration instanceof ProxyConfiguration.StaticProxyConfiguration conf &&
        this.isHttpProxyEnabledForUrl(uri, conf)) {
      ProxyCredentialStore proxyCredentialStore = ProxyCredentialStore.getInstance();
      Credentials proxyCredentials = ProxyUtils.getStaticProxyCredentials(proxySettings,
          (ProxyCredentialProvider) proxyCredentialStore);
      String proxyLogin = proxyCredentials.getUserName();
      if (StringUtils.isNotEmpty(proxyLogin)) {
        // Two entries are registered for the proxy host and port: an NTLM-only scope with NT
        // credentials that have no workstation or domain, and a scope for any scheme with plain
        // username and password. The NTLM scope is the closer match for an NTLM challenge, while
        // other challenges fall back to the general one.
        provider.setCredentials(new AuthScope(conf.getHost(), conf.getPort(),
                AuthScope.ANY_REALM, AuthSchemes.NTLM),
            new NTCredentials(proxyLogin, proxyCredentials.getPasswordAsString(), null, null));
        provider.setCredentials(new AuthScope(conf.getHost(), conf.getPort()),
            new UsernamePasswordCredentials(proxyLogin, proxyCredentials.getPasswordAsString()));
      }
    }
  }

  /**
   * Returns false for any SOCKS proxy; otherwise true unless the host matches the exception list.
   * For example, a host listed among the exceptions returns false, so no proxy is set for it.
   */
  private boolean isHttpProxyEnabledForUrl(@NotNull URI uri, ProxyConfiguration.StaticProxyConfiguration proxyConfiguration) {
    if (uri == null) {
      reportNull(4);
    }

    ProxyConfiguration.ProxyProtocol protocol = proxyConfiguration.getProtocol();
    if (protocol == ProxyConfiguration.ProxyProtocol.SOCKS) {
      return false;
    } else {
      String host = StringUtils.isBlank(uri.getHost()) ? "" : uri.getHost();
      return !ProxyConfiguration.buildProxyExceptionsMatcher(proxyConfiguration.getExceptions()).test(host);
    }
  }

  @SuppressWarnings("ALL")
  private static void reportNull(int index) {
    Object[] args = new Object[3];
    switch(index) {
      case 1:
      case 3:
      case 4:
        args[0] = "uri";
        break;
      case 2:
        args[0] = "provider";
        break;
      default:
        args[0] = "builder";
    }

    args[1] = "com/telralix/iq/idea/client/HttpConfigurableHelper";
    switch(index) {
      case 2:
      case 3:
        args[2] = "setProxyCredentialsIfEnabled";
        break;
      case 4:
        args[2] = "isHttpProxyEnabledForUrl";
        break;
      default:
        args[2] = "setProxyIfEnabled";
    }

    throw new IllegalArgumentException(
        String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args));
  }

  static class ProxyAuthenticator extends Authenticator
  {
    /**
     * Fixed credentials captured at construction; the IDE's credential store is not read again
     * when a proxy later asks.
     */
    private final PasswordAuthentication authentication;

    ProxyAuthenticator(String user, String password) {
      authentication = new PasswordAuthentication(user, password.toCharArray());
    }

    /**
     * Answers only a proxy that asks; a server that asks gets no proxy login.
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
      return getRequestorType() == RequestorType.PROXY ? authentication : null;
    }
  }
}
