// Stand-in for the goodies basic-authentication settings of an HTTP client.
package org.sonatype.goodies.dropwizard.client;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BasicAuthenticationConfiguration
{
  @JsonProperty
  private String username;

  @JsonProperty
  private String password;

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }
}
