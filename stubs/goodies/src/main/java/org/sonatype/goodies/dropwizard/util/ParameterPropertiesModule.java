// Stand-in for the goodies properties module: configured properties injectable as @Named strings.
package org.sonatype.goodies.dropwizard.util;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import java.util.Map;

public class ParameterPropertiesModule
    extends AbstractModule
{
  private final Map<String, String> properties;

  public ParameterPropertiesModule(final Map<String, String> properties) {
    this.properties = properties;
  }

  @Override
  protected void configure() {
    Names.bindProperties(binder(), properties);
  }
}
