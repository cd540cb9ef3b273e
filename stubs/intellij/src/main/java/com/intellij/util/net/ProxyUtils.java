// Stand-in for the IntelliJ platform's ProxyUtils: the credentials of the configured static proxy.
package com.intellij.util.net;

import com.intellij.credentialStore.Credentials;

public final class ProxyUtils {
  private ProxyUtils() {
  }

  public static Credentials getStaticProxyCredentials(ProxySettings settings, ProxyCredentialProvider provider) {
    ProxyConfiguration configuration = settings.getProxyConfiguration();
    if (!(configuration instanceof ProxyConfiguration.StaticProxyConfiguration)) {
      return null;
    }
    ProxyConfiguration.StaticProxyConfiguration proxy = (ProxyConfiguration.StaticProxyConfiguration) configuration;
    return provider.getCredentials(proxy.getHost(), proxy.getPort());
  }
}
