// Stand-in for the goodies application customizer: hooks into Dropwizard's initialize and run, and adds Guice modules.
package org.sonatype.goodies.dropwizard;

import com.google.inject.Module;

import io.dropwizard.Configuration;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.util.Collections;
import java.util.List;

public interface ApplicationCustomizer<A, C extends Configuration>
{
  default void initialize(final Bootstrap<C> bootstrap) {
  }

  default List<Module> modules(final C configuration, final Environment environment) throws Exception {
    return Collections.emptyList();
  }

  default void customize(final A application, final C configuration, final Environment environment) throws Exception {
  }
}
