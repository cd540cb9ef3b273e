// Stand-in for the goodies Swagger settings: the document's title and version.
package org.sonatype.goodies.dropwizard.swagger;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SwaggerConfiguration
{
  @JsonProperty
  private String title;

  @JsonProperty
  private String version;

  public String getTitle() {
    return title;
  }

  public String getVersion() {
    return version;
  }
}
