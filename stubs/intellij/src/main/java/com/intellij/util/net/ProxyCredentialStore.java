// Stand-in for the IntelliJ platform's ProxyCredentialStore: proxy credentials from the JVM's proxy user/password system properties (no user name when none is set).
package com.intellij.util.net;

import com.intellij.credentialStore.Credentials;

public interface ProxyCredentialStore {
  static ProxyCredentialStore getInstance() {
    return (ProxyCredentialProvider) (host, port) ->
        new Credentials(System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword", ""));
  }
}
