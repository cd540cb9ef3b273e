/*
 * Builds the Jackson mapper that VictoriaApplication installs on the bootstrap.
 */
package com.telralix.iq.victoria.internal;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import io.dropwizard.jackson.Jackson;

import org.sonatype.goodies.packageurl.jackson.PackageUrlModule;

public final class ObjectMapperFactory
{
  private ObjectMapperFactory() {
    // empty
  }

  /**
   * Create new {@link ObjectMapper} with necessary modules registered and features configured.
   */
  public static ObjectMapper create() {
    // Starts from Dropwizard's preset mapper and adds package URL support. It leaves null fields
    // out of output, ignores unknown input properties, and writes dates as text instead of epoch
    // numbers.
    return Jackson.newObjectMapper()
        .registerModule(new PackageUrlModule())
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
  }
}
