// Stand-in for the goodies Swagger customizer: serves /swagger.json and /swagger.yaml for the application's @Api resources.
package org.sonatype.goodies.dropwizard.swagger;

import io.dropwizard.Configuration;
import io.dropwizard.setup.Environment;
import io.swagger.jaxrs.config.BeanConfig;
import io.swagger.jaxrs.listing.ApiListingResource;
import io.swagger.jaxrs.listing.SwaggerSerializers;

import org.sonatype.goodies.dropwizard.ApplicationCustomizer;

public abstract class SwaggerCustomizer<A, C extends Configuration>
    implements ApplicationCustomizer<A, C>
{
  protected abstract SwaggerConfiguration getSwaggerConfiguration(C configuration);

  @Override
  public void customize(final A application, final C configuration, final Environment environment) {
    SwaggerConfiguration swagger = getSwaggerConfiguration(configuration);
    BeanConfig bean = new BeanConfig();
    bean.setTitle(swagger.getTitle());
    bean.setVersion(swagger.getVersion());
    bean.setResourcePackage(application.getClass().getPackage().getName());
    bean.setScan(true);
    environment.jersey().register(new ApiListingResource());
    environment.jersey().register(new SwaggerSerializers());
  }
}
