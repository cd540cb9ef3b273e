// Stand-in for the IntelliJ platform's ProxySettings: the IDE's proxy, taken from the JVM's proxy system properties.
package com.intellij.util.net;

public interface ProxySettings {
  static ProxySettings getInstance() {
    return () -> {
      String host = System.getProperty("http.proxyHost");
      String socksHost = System.getProperty("socksProxyHost");
      if ((host == null || host.isEmpty()) && (socksHost == null || socksHost.isEmpty())) {
        return new ProxyConfiguration() { };
      }
      boolean socks = host == null || host.isEmpty();
      return new ProxyConfiguration.StaticProxyConfiguration() {
        @Override
        public ProxyProtocol getProtocol() {
          return socks ? ProxyProtocol.SOCKS : ProxyProtocol.HTTP;
        }

        @Override
        public String getHost() {
          return socks ? socksHost : host;
        }

        @Override
        public int getPort() {
          return Integer.parseInt(System.getProperty(socks ? "socksProxyPort" : "http.proxyPort", socks ? "1080" : "80"));
        }

        @Override
        public String getExceptions() {
          String exceptions = System.getProperty("http.nonProxyHosts");
          return exceptions == null ? null : exceptions.replace('|', ',');
        }
      };
    };
  }

  ProxyConfiguration getProxyConfiguration();
}
