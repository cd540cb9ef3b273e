// Stand-in for the goodies configuration base: a Dropwizard Configuration with free properties; @Bind marks parts made injectable.
package org.sonatype.goodies.dropwizard;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.Configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationSupport
    extends Configuration
{
  /**
   * On a field: its value is bound under the field's type. On a type: its own {@code @Bind} fields are bound too.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.TYPE, ElementType.FIELD})
  public @interface Bind
  {
  }

  @JsonProperty
  private Map<String, String> properties = new HashMap<>();

  public Map<String, String> getProperties() {
    return properties;
  }
}
