// Stand-in for the goodies supplier of the HTTP clients' User-Agent text.
package org.sonatype.goodies.dropwizard.client;

import java.util.function.Supplier;

public class UserAgentSupplier
    implements Supplier<String>
{
  private final String userAgent;

  public UserAgentSupplier(final String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  public String get() {
    return userAgent;
  }
}
