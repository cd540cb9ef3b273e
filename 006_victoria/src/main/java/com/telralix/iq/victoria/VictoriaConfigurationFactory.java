/*
 * Loads VictoriaConfiguration from YAML with a stricter Jackson mapper than the application uses
 * for API traffic. Dropwizard calls Factory.create, which copies the mapper it receives, registers
 * logback support and turns on failure for unknown properties. The copy is passed to the factory.
 * Parsing runs through the inherited YAML logic, and the result passes through customize before it
 * is returned.
 */
package com.telralix.iq.victoria;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.dropwizard.configuration.ConfigurationException;
import io.dropwizard.configuration.ConfigurationFactory;
import io.dropwizard.configuration.ConfigurationFactoryFactory;
import io.dropwizard.configuration.YamlConfigurationFactory;
import io.dropwizard.jackson.LogbackModule;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.validation.Validator;

public class VictoriaConfigurationFactory
    extends YamlConfigurationFactory<VictoriaConfiguration>
{
  public VictoriaConfigurationFactory(
      final Class<VictoriaConfiguration> type,
      @Nullable final Validator validator,
      final ObjectMapper objectMapper,
      final String propertyPrefix)
  {
    super(type, validator, objectMapper, propertyPrefix);
  }

  @Override
  protected VictoriaConfiguration build(final JsonNode node, final String path)
      throws IOException, ConfigurationException
  {
    // customize works on the object that super.build returns, so any change made there comes after
    // parsing.
    VictoriaConfiguration config = super.build(node, path);
    customize(config);
    return config;
  }

  /**
   * Leaves the configuration unchanged. It is the single place to adjust values after they are
   * parsed.
   */
  private void customize(final VictoriaConfiguration config) {
    // no-op
  }

  /**
   * {@link ConfigurationFactoryFactory} for {@link VictoriaConfigurationFactory} instances.
   */
  public static class Factory
      implements ConfigurationFactoryFactory<VictoriaConfiguration>
  {
    @Override
    public ConfigurationFactory<VictoriaConfiguration> create(
        final Class<VictoriaConfiguration> type,
        final Validator validator,
        final ObjectMapper objectMapper,
        final String propertyPrefix)
    {
      // Copying keeps the strict setting off the shared mapper. That mapper disables
      // FAIL_ON_UNKNOWN_PROPERTIES for request and response JSON.
      return new VictoriaConfigurationFactory(type, validator, configure(objectMapper.copy()), propertyPrefix);
    }

    /**
     * LogbackModule is registered so that the logging section's logback types can be deserialized.
     */
    private ObjectMapper configure(final ObjectMapper objectMapper) {
      // register modules that we depend on
      objectMapper.registerModule(new LogbackModule());

      // setup objectMapper to fail on unknown properties
      objectMapper.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
      return objectMapper;
    }
  }
}
