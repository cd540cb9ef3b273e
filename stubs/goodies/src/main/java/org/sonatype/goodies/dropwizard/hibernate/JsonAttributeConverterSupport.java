// Stand-in for the goodies JSON attribute converter: stores an attribute as JSON text.
package org.sonatype.goodies.dropwizard.hibernate;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.persistence.AttributeConverter;

public abstract class JsonAttributeConverterSupport<T>
    implements AttributeConverter<T, String>
{
  private final TypeReference<T> type;

  private final ObjectMapper mapper;

  protected JsonAttributeConverterSupport(final TypeReference<T> type, final ObjectMapper mapper) {
    this.type = type;
    this.mapper = mapper;
  }

  @Override
  public String convertToDatabaseColumn(final T value) {
    try {
      // written for the declared type, so element type ids are kept
      return value == null ? null : mapper.writerFor(type).writeValueAsString(value);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public T convertToEntityAttribute(final String json) {
    try {
      return json == null ? null : mapper.readValue(json, type);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
