// Stand-in for the IntelliJ platform's ProxyCredentialStore: proxy credentials from the JVM's proxy user/password system properties.
package com.intellij.util.net;

import com.intellij.credentialStore.Credentials;

public interface ProxyCredentialStore {
  static ProxyCredentialStore getInstance() {
    return (ProxyCredentialProvider) (host, port) -> {
      String user = System.getProperty("http.proxyUser");
      return user == null ? null : new Credentials(user, System.getProperty("http.proxyPassword", ""));
    };
  }
}
