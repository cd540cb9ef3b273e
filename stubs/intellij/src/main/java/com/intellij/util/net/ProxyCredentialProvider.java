// Stand-in for the IntelliJ platform's ProxyCredentialProvider: credentials for a proxy host and port.
package com.intellij.util.net;

import com.intellij.credentialStore.Credentials;

public interface ProxyCredentialProvider extends ProxyCredentialStore {
  Credentials getCredentials(String host, int port);
}
