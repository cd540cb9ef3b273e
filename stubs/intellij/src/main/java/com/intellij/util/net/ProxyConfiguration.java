// Stand-in for the IntelliJ platform's ProxyConfiguration: no proxy, or a static HTTP/SOCKS proxy.
package com.intellij.util.net;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public interface ProxyConfiguration {
  enum ProxyProtocol { HTTP, SOCKS }

  interface StaticProxyConfiguration extends ProxyConfiguration {
    ProxyProtocol getProtocol();

    String getHost();

    int getPort();

    String getExceptions();
  }

  /** Matches host names against comma-separated exceptions (with * wildcards). */
  static Predicate<String> buildProxyExceptionsMatcher(String exceptions) {
    if (exceptions == null || exceptions.isBlank()) {
      return host -> false;
    }
    StringBuilder regex = new StringBuilder();
    for (String exception : exceptions.split(",")) {
      if (!exception.isBlank()) {
        regex.append(regex.length() == 0 ? "" : "|")
            .append(Pattern.quote(exception.trim()).replace("*", "\\E.*\\Q"));
      }
    }
    Pattern pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    return host -> host != null && pattern.matcher(host).matches();
  }
}
