/*
 * Applies the IDE's global proxy settings, read from the HttpConfigurable that the provider
 * returns, to Apache HttpClient builders, credentials providers, WebKit URL handling and the JVM
 * default Authenticator. Each public method first checks that USE_HTTP_PROXY is set, and the
 * URI-based ones also check that the target is not a proxy exception. The exception check and the
 * proxy login are looked up by reflection, falling back to another lookup when the first member is
 * absent. An HTTP proxy goes onto the RequestConfig, while a SOCKS proxy is applied at socket
 * level through a replacement connection manager.
 */
package com.telralix.iq.idea.client;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.net.IdeaWideProxySelector;
import com.telralix.iq.idea.browser.proxy.URLStreamFactoryCustomizer;
import com.telralix.iq.idea.browser.proxy.URLStreamFactoryCustomizerProvider;
import com.telralix.iq.idea.client.proxy.SocksAwareConnectionSocketFactory;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.util.NoSuchElementException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains all customizations related to {@link HttpConfigurable IDEA global http configuration}.
 */
public class HttpConfigurableHelper extends ProjectComponentSupport {

  private static final Logger log = LoggerFactory.getLogger(HttpConfigurableHelper.class);

  private final HttpConfigurableProvider httpConfigurableProvider;

  private final URLStreamFactoryCustomizerProvider urlStreamFactoryCustomizerProvider;

  public HttpConfigurableHelper(final Project project,
                                final HttpConfigurableProvider httpConfigurableProvider,
                                final URLStreamFactoryCustomizerProvider urlStreamFactoryCustomizerProvider)
  {
    super(project);
    this.httpConfigurableProvider = httpConfigurableProvider;
    this.urlStreamFactoryCustomizerProvider = urlStreamFactoryCustomizerProvider;
  }

  /**
   * The provider is asked again on every call instead of the instance being kept in a field.
   */
  private HttpConfigurable getHttpConfigurable() {
    return httpConfigurableProvider.get();
  }

  /**
   * If http proxy is configured in IDEA, sets it to the given {@link RequestConfig.Builder}.
   */
  public void setProxyIfEnabled(final @NotNull RequestConfig.Builder builder, final @NotNull URI uri) {
    if (isHttpProxyEnabledForUrl(uri)) {
      HttpConfigurable httpConfigurable = getHttpConfigurable();
      // A SOCKS proxy is left off the request config here; setSocksSocketFactoryIfEnabled applies
      // it through the connection manager instead.
      if (!httpConfigurable.PROXY_TYPE_IS_SOCKS) {
        builder.setProxy(new HttpHost(httpConfigurable.PROXY_HOST, httpConfigurable.PROXY_PORT));
      }
    }
  }

  private HttpClientConnectionManager getHttpClientConnectionManager(HttpConfigurable httpConfigurable) {
    // Both schemes are routed through the SOCKS proxy: "https" through the SOCKS-aware factory,
    // "http" through plain sockets bound to the proxy.
    Proxy proxy = new Proxy(
        Proxy.Type.SOCKS, new InetSocketAddress(httpConfigurable.PROXY_HOST, httpConfigurable.PROXY_PORT));

    // Registry keys are matched against the scheme of the target route, so only "http" and "https"
    // targets get a factory.
    final Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
        .register("http", new PlainConnectionSocketFactory() {
          @Override
          public Socket createSocket(final HttpContext context) {
            // Only socket creation is overridden: the socket starts unconnected but bound to the
            // SOCKS proxy, and the inherited connect step then reaches the target through it.
            return new Socket(proxy);
          }
        })
        .register("https", new SocksAwareConnectionSocketFactory(SSLContexts.createSystemDefault(), proxy))
        .build();

    return new PoolingHttpClientConnectionManager(registry);
  }

  public void setSocksSocketFactoryIfEnabled(HttpClientBuilder httpClientBuilder, final URI uri) {
    HttpConfigurable httpConfigurable = getHttpConfigurable();
    // A host on the proxy exception list goes direct.
    if (httpConfigurable.USE_HTTP_PROXY &&
        httpConfigurable.PROXY_TYPE_IS_SOCKS &&
        isHttpProxyEnabledForUrl(uri))
    {
      // This replaces whatever connection manager the builder held, so every request from the
      // built client uses these proxied factories.
      httpClientBuilder.setConnectionManager(getHttpClientConnectionManager(httpConfigurable));
    }
  }

  /**
   * If http proxy is configured in IDEA for the given uri, sets its credentials to the given
   * {@link CredentialsProvider}.
   */
  public void setProxyCredentialsIfEnabled(final @NotNull CredentialsProvider provider, final @NotNull URI uri) {
    if (isHttpProxyEnabledForUrl(uri)) {
      String proxyUsername = getProxyLogin();
      HttpConfigurable httpConfigurable = getHttpConfigurable();
      // Two entries are registered for the same proxy host and port. The NTLM-scoped entry carries
      // NTCredentials with no workstation or domain, and the general entry carries plain username
      // and password for other schemes, so an NTLM challenge finds the first and Basic or Digest
      // finds the second.
      provider.setCredentials(
          new AuthScope(httpConfigurable.PROXY_HOST, httpConfigurable.PROXY_PORT, AuthScope.ANY_REALM, "NTLM"),
          new NTCredentials(proxyUsername, httpConfigurable.getPlainProxyPassword(), null, null));
      provider.setCredentials(
          new AuthScope(httpConfigurable.PROXY_HOST, httpConfigurable.PROXY_PORT),
          new UsernamePasswordCredentials(proxyUsername, httpConfigurable.getPlainProxyPassword()));
    }
  }

  /**
   * The public PROXY_LOGIN field is tried first, and the getProxyLogin() method only when that
   * field does not exist. If neither exists, NoSuchElementException propagates to the caller. A
   * field that exists but cannot be read yields null and does not fall back.
   */
  private String getProxyLogin() {
    String proxyLogin;
    try {
      proxyLogin = getProxyLoginFromField();
    }
    catch (NoSuchFieldException e) {
      try {
        proxyLogin = getProxyLoginFromMethod();
      }
      catch (NoSuchMethodException e1) {
        throw new NoSuchElementException("Unable to obtain proxy login configuration.");
      }
    }
    return proxyLogin;
  }

  @VisibleForTesting
  protected String getProxyLoginFromField() throws NoSuchFieldException {
    try {
      HttpConfigurable httpConfigurable = getHttpConfigurable();
      Field proxyLoginField = httpConfigurable.getClass().getField("PROXY_LOGIN");
      // notNullize turns a missing login into an empty string.
      return StringUtil.notNullize((String) proxyLoginField.get(httpConfigurable));
    }
    catch (IllegalAccessException e) {
      log.error(e.getMessage(), e);
      return null;
    }
  }

  private String getProxyLoginFromMethod() throws NoSuchMethodException {
    try {
      HttpConfigurable httpConfigurable = getHttpConfigurable();
      Method proxyLoginMethod = httpConfigurable.getClass().getMethod("getProxyLogin");
      return StringUtil.notNullize((String) proxyLoginMethod.invoke(httpConfigurable));
    }
    catch (IllegalAccessException | InvocationTargetException e) {
      log.error(e.getMessage(), e);
      return null;
    }
  }

  /**
   * Returns false whenever proxy use is switched off. Otherwise it asks isProxyException(URI) by
   * reflection and falls back to the selector's host-based check only when that method does not
   * exist.
   */
  private boolean isHttpProxyEnabledForUrl(@NotNull final URI serverUri) {
    HttpConfigurable httpConfigurable = getHttpConfigurable();
    if (!httpConfigurable.USE_HTTP_PROXY) {
      return false;
    }
    try {
      return isHttpProxyEnabledForUrlFromHttpConfigurable(httpConfigurable, serverUri);
    }
    catch (NoSuchMethodException e) {
      return isHttpProxyEnabledForUrlFromIdeaWideProxySelector(httpConfigurable, serverUri);
    }
  }

  @VisibleForTesting
  private boolean isHttpProxyEnabledForUrlFromHttpConfigurable(@NotNull final HttpConfigurable httpConfigurable,
                                                               @NotNull final URI serverUri)
      throws NoSuchMethodException
  {
    try {
      Method isProxyExceptionMethod = httpConfigurable.getClass().getMethod("isProxyException", URI.class);
      // The result is negated, so a URI on the exception list yields false and the connection goes
      // direct.
      return !(Boolean) isProxyExceptionMethod.invoke(httpConfigurable, serverUri);
    }
    catch (IllegalAccessException | InvocationTargetException e) {
      log.error(e.getMessage(), e);
      // A failed invocation is logged and treated as "no proxy", so callers configure a direct
      // connection.
      return false;
    }
  }

  private boolean isHttpProxyEnabledForUrlFromIdeaWideProxySelector(@NotNull final HttpConfigurable httpConfigurable,
                                                                    @NotNull final URI serverUri)
  {
    // The cast requires the settings-only selector to be an IdeaWideProxySelector. Only the host
    // is compared here; scheme and port play no part.
    IdeaWideProxySelector proxySelector = (IdeaWideProxySelector) httpConfigurable.getOnlyBySettingsSelector();
    return !proxySelector.isProxyException(serverUri.getHost());
  }

  private URLStreamFactoryCustomizer getUrlStreamFactoryCustomizer() {
    return urlStreamFactoryCustomizerProvider.get();
  }

  /**
   * Unlike the URI-based methods, this applies no exception check: all WebKit http and https
   * traffic uses the proxy. When authentication is on, the credentials are installed JVM-wide
   * through Authenticator.setDefault, which replaces any earlier default.
   */
  public void setJavaFxProxyIfNeeded() {
    HttpConfigurable httpConfigurable = getHttpConfigurable();
    if (httpConfigurable.USE_HTTP_PROXY) {
      Proxy.Type proxyType =
          httpConfigurable.PROXY_TYPE_IS_SOCKS ? Proxy.Type.SOCKS : Proxy.Type.HTTP;

      Proxy proxy =
          new Proxy(proxyType, new InetSocketAddress(httpConfigurable.PROXY_HOST, httpConfigurable.PROXY_PORT));

      getUrlStreamFactoryCustomizer().useDedicatedProxyForWebkit(proxy, "http", "https");

      if (httpConfigurable.PROXY_AUTHENTICATION) {
        // getProxyLogin throws NoSuchElementException if no login member can be found.
        String proxyUsername = getProxyLogin();
        String proxyPassword = httpConfigurable.getPlainProxyPassword();
        // A null password is turned into an empty one because ProxyAuthenticator calls toCharArray
        // on it.
        if (proxyPassword == null) {
          proxyPassword = "";
        }

        Authenticator authenticator = new ProxyAuthenticator(proxyUsername, proxyPassword);
        Authenticator.setDefault(authenticator);
      }
    }
  }

  /**
   * An {@link Authenticator} which uses provided credentials.
   */
  static class ProxyAuthenticator extends Authenticator {
    /**
     * Built once in the constructor, and the same instance is handed to every proxy request.
     */
    private final PasswordAuthentication authentication;

    ProxyAuthenticator(final String user, final String password) {
      authentication = new PasswordAuthentication(user, password.toCharArray());
    }

    /**
     * Returns the credentials only when a proxy asks; a server that asks gets none.
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
      return getRequestorType() == RequestorType.PROXY ? authentication : null;
    }
  }
}
