package com.telralix.iq.victoria.internal.db;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.dropwizard.jackson.Jackson;

import org.sonatype.goodies.packageurl.jackson.PackageUrlModule;

/**
 * {@link ObjectMapper} factory for use with the database and JSON serialization/deserialization.
 */
public final class DatabaseObjectMapperFactory
{
  private DatabaseObjectMapperFactory() {}

  private static ObjectMapper instance;

  /**
   * Creates a shared mapper lazily on the first call. create() returns a new, unshared mapper on
   * every call.
   */
  public static ObjectMapper get() {
    if (instance == null) {
      instance = create();
    }
    return instance;
  }

  public static ObjectMapper create() {
    // start with a fresh object mapper configured by Dropwizard
    ObjectMapper mapper = Jackson.newObjectMapper();

    // update with settings
    mapper.registerModule(new PackageUrlModule());
    // Null fields are left out, unknown properties are ignored when reading, and dates are written
    // as text, not numeric timestamps.
    mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

    // enable formatted output
    mapper.enable(SerializationFeature.INDENT_OUTPUT);

    return mapper;
  }
}
