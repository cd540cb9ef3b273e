/*
 * Boots the service as a Dropwizard application. init sets how the configuration is read and how
 * JSON is mapped, adds static assets, and registers three customizers. The customizers receive the
 * parsed VictoriaConfiguration later, when the application starts. That is how the swagger
 * settings, the injection bindings and the database hook get their values. main only builds the
 * application and hands over the command line.
 */
package com.telralix.iq.victoria;

import com.google.common.collect.ImmutableList;
import com.google.inject.Module;
import com.telralix.iq.victoria.internal.ExtJerseyClientFactoryImpl;
import com.telralix.iq.victoria.internal.ObjectMapperFactory;
import com.telralix.iq.victoria.internal.db.DatabaseCustomizer;

import io.dropwizard.assets.AssetsBundle;
import io.dropwizard.configuration.EnvironmentVariableSubstitutor;
import io.dropwizard.configuration.SubstitutingSourceProvider;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.util.List;

import org.sonatype.goodies.dropwizard.ApplicationCustomizer;
import org.sonatype.goodies.dropwizard.ApplicationSupport;
import org.sonatype.goodies.dropwizard.client.JerseyClientFactory;
import org.sonatype.goodies.dropwizard.swagger.SwaggerConfiguration;
import org.sonatype.goodies.dropwizard.swagger.SwaggerCustomizer;
import org.sonatype.goodies.dropwizard.util.ParameterPropertiesModule;

public class VictoriaApplication
    extends ApplicationSupport<VictoriaConfiguration>
{
  @Override
  public String getName() {
    return "victoria";
  }

  @Override
  protected void init(final Bootstrap<VictoriaConfiguration> bootstrap) {
    // Wraps whatever source provider is already set, so environment variables in the configuration
    // text are replaced before the YAML is parsed. The false argument turns off strict mode, so an
    // undefined variable does not abort startup.
    bootstrap.setConfigurationSourceProvider(new SubstitutingSourceProvider(
        bootstrap.getConfigurationSourceProvider(), new EnvironmentVariableSubstitutor(false)));
    // Replaces the default factory with one that rejects unknown configuration keys, so a
    // misspelled YAML key fails at startup instead of being ignored.
    bootstrap.setConfigurationFactoryFactory(new VictoriaConfigurationFactory.Factory());

    // VictoriaConfigurationFactory.Factory copies whichever mapper it is given before changing it,
    // so the lenient settings of this mapper are kept for other uses.
    bootstrap.setObjectMapper(ObjectMapperFactory.create());

    // Serves classpath folder /assets at URI /assets, with no index file, under the servlet name
    // "assets".
    bootstrap.addBundle(new AssetsBundle("/assets", "/assets", null, "assets"));

    addCustomizer(new SwaggerCustomizer<VictoriaApplication, VictoriaConfiguration>()
    {
      @Override
      protected SwaggerConfiguration getSwaggerConfiguration(final VictoriaConfiguration config) {
        return config.getSwaggerConfiguration();
      }
    });

    // Supplies the Guice modules, built from the parsed configuration and the environment.
    addCustomizer(new ApplicationCustomizer<VictoriaApplication, VictoriaConfiguration>()
    {
      @Override
      public List<Module> modules(final VictoriaConfiguration config, final Environment environment)
          throws Exception
      {
        // Binding JerseyClientFactory to ExtJerseyClientFactoryImpl means every injected client
        // factory applies the global proxy fallback. The second module is built from
        // config.getProperties().
        return ImmutableList.of(
            binder -> binder.bind(JerseyClientFactory.class).to(ExtJerseyClientFactoryImpl.class),
            new ParameterPropertiesModule(config.getProperties())
        );
      }
    });

    addCustomizer(new DatabaseCustomizer());
  }

  /**
   * Application entry point.
   *
   * @param args Command line arguments.
   */
  public static void main(final String[] args)
      throws Exception
  {
    // run parses the command line, for example "server config.yml", and drives init and the
    // registered customizers.
    new VictoriaApplication().run(args);
  }
}
