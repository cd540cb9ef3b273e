package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telralix.iq.victoria.internal.db.DatabaseObjectMapperFactory;

import java.util.List;

import javax.persistence.Converter;

import org.sonatype.goodies.dropwizard.hibernate.JsonAttributeConverterSupport;

/**
 * JPA {@link javax.persistence.AttributeConverter} to marshall {@link EvaluatedComponent} instances.
 *
 */
@Converter
public class EvaluatedComponentListConverter
    extends JsonAttributeConverterSupport<List<EvaluatedComponent>>
{
  @SuppressWarnings("unchecked")
  private static final TypeReference<List<EvaluatedComponent>> LIST_TYPE = new TypeReference<List<EvaluatedComponent>>() {};

  static {
    // without a registered type id, stored components lack "@type" and can't be read back
    EvaluatedComponentTypeIdResolver.register(EvaluatedComponent.class, "evaluated");
  }

  public EvaluatedComponentListConverter() {
    // Uses the database mapper, so the stored JSON matches other persisted columns.
    super(LIST_TYPE, DatabaseObjectMapperFactory.get());
  }
}
