package com.telralix.iq.idea.client;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.net.IdeaWideProxySelector;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.NoSuchElementException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps the IDE's HTTP proxy settings onto Apache HttpClient request config and credentials for one
 * server URI. Settings are fetched from the provider on every call, so IDE changes apply to the
 * next request built.
 */
public class HttpConfigurableHelper
    extends ProjectComponentSupport
{
  private static final Logger log = LoggerFactory.getLogger(HttpConfigurableHelper.class);
  private final HttpConfigurableProvider httpConfigurableProvider;

  public HttpConfigurableHelper(final Project project,
                                final HttpConfigurableProvider httpConfigurableProvider)
  {
    super(project);
    this.httpConfigurableProvider = httpConfigurableProvider;
  }

  /**
   * Helper to get the current HttpConfigurable.
   *
   * @return current {@link HttpConfigurable}
   */
  private HttpConfigurable getHttpConfigurable() {
    return httpConfigurableProvider.get();
  }

  /**
   * Helper method to pull proxy information from IntelliJ proxy configuration for specified {@link URI}.
   *
   * @param builder request config builder to set the proxy on
   * @param uri server uri to establish a proxy configuration for
   */
  public void setProxyIfEnabled(@NotNull final RequestConfig.Builder builder, @NotNull final URI uri) {
    // The proxy is set only when the IDE enables an HTTP proxy and the host is not on its
    // exception list. Otherwise the builder is left untouched.
    if (isHttpProxyEnabledForUrl(uri)) {
      final HttpConfigurable config = getHttpConfigurable();
      builder.setProxy(new HttpHost(config.PROXY_HOST, config.PROXY_PORT));
    }
  }

  /**
   * Helper method to pull proxy credentials information from IntelliJ proxy configuration for specified {@link URI}.
   *
   * @param provider credentials provider to set the proxy credentials on
   * @param uri server uri to establish a proxy credentials configuration for
   */
  public void setProxyCredentialsIfEnabled(@NotNull final CredentialsProvider provider, @NotNull final URI uri) {
    if (isHttpProxyEnabledForUrl(uri)) {
      // Throws NoSuchElementException when neither the field nor the getter exists. The login is
      // null when reading failed with an access or invocation error.
      String proxyLogin = getProxyLogin();
      final HttpConfigurable config = getHttpConfigurable();
      // Registers two entries for the same proxy host and port. One is NTLM-only with
      // NTCredentials that carry no workstation or domain. The other matches any scheme with plain
      // username and password, so either kind of challenge finds credentials.
      provider.setCredentials(new AuthScope(config.PROXY_HOST, config.PROXY_PORT, AuthScope.ANY_REALM, "NTLM"),
          new NTCredentials(proxyLogin, config.getPlainProxyPassword(), null, null));
      provider.setCredentials(new AuthScope(config.PROXY_HOST, config.PROXY_PORT),
          new UsernamePasswordCredentials(proxyLogin, config.getPlainProxyPassword()));
    }
  }

  /**
   * Helper to obtain proxy login, first via field and then via method.
   *
   * @return proxy login, or null if it could not be read
   * @throws NoSuchElementException if both methods of obtaining the proxy login failed
   */
  private String getProxyLogin() {
    // The field is tried first, and the getter only when no such field exists. An access failure
    // on the field returns null and does not fall through to the getter.
    String proxyLogin = null;

    //Obtain the proxy login
    try {
      proxyLogin = getProxyLoginFromField();
    }
    catch (NoSuchFieldException e) {
      try {
        proxyLogin = getProxyLoginFromMethod();
      }
      catch (NoSuchMethodException ex) {
        throw new NoSuchElementException("Unable to obtain proxy login configuration.");
      }
    }
    return proxyLogin;
  }

  /**
   * Pull the PROXY_LOGIN property from HttpConfigurable via {@link Field}.
   *
   * @throws NoSuchFieldException
   */
  @VisibleForTesting
  protected String getProxyLoginFromField() throws NoSuchFieldException {
    try {
      final HttpConfigurable config = getHttpConfigurable();
      // getField finds public fields only, inherited ones included. notNullize turns an unset
      // login into "".
      Field field = config.getClass().getField("PROXY_LOGIN");
      return StringUtil.notNullize((String) field.get(config));
    }
    catch (IllegalAccessException e) {
      log.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Use {@link Method} to get proxy login via method.
   *
   * @throws NoSuchMethodException
   */
  private String getProxyLoginFromMethod() throws NoSuchMethodException {
    try {
      final HttpConfigurable config = getHttpConfigurable();
      // Looked up by name, so this runs against an HttpConfigurable that exposes the login either
      // as a field or as a getter.
      Method method = config.getClass().getMethod("getProxyLogin");
      return StringUtil.notNullize((String) method.invoke(config));
    }
    catch (IllegalAccessException | InvocationTargetException e) {
      log.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Utility to check if proxy is configured for specified url.
   *
   * @param serverUri url to check for proxy
   * @return boolean stating if proxy configuration exists for url
   */
  private boolean isHttpProxyEnabledForUrl(@NotNull final URI serverUri) {
    HttpConfigurable configurable = getHttpConfigurable();
    // The cast assumes the settings-only selector is an IdeaWideProxySelector. It is used here
    // only for the exception-list check.
    IdeaWideProxySelector proxySelector = (IdeaWideProxySelector) configurable.getOnlyBySettingsSelector();
    // Only the host is matched against proxy exceptions. Port and path play no part.
    return configurable.USE_HTTP_PROXY && !proxySelector.isProxyException(serverUri.getHost());
  }
}
