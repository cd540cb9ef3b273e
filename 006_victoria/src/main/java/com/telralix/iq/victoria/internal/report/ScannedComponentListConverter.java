/*
 * Lets JPA store a whole List<ScannedComponent> in one column as JSON, read and written with the
 * database object mapper.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telralix.iq.victoria.internal.db.DatabaseObjectMapperFactory;

import java.util.List;

import javax.persistence.Converter;

import org.sonatype.goodies.dropwizard.hibernate.JsonAttributeConverterSupport;

/**
 * JPA {@link javax.persistence.AttributeConverter} to marshall {@link ScannedComponent} instances.
 */
@Converter
public class ScannedComponentListConverter
    extends JsonAttributeConverterSupport<List<ScannedComponent>>
{
  /**
   * The anonymous TypeReference subclass keeps the generic element type, which List.class would
   * lose, so Jackson rebuilds ScannedComponent elements rather than maps.
   */
  private static final TypeReference<List<ScannedComponent>> LIST_TYPE = new TypeReference<List<ScannedComponent>>() {};

  public ScannedComponentListConverter() {
    // JPA creates converters itself, so this public no-argument constructor is required.
    super(LIST_TYPE, DatabaseObjectMapperFactory.get());
  }
}
