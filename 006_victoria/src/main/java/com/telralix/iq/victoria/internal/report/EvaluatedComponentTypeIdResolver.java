/*
 * Maps EvaluatedComponent classes to short string ids and back, so Jackson can write and read the
 * "@type" property. The mappings are static and shared by every resolver instance. They must be
 * filled by register before matching JSON is written or read. All lookups and updates go through
 * one read-write lock, so registration can run while other threads resolve ids. Lookups by value
 * use the exact runtime class.
 */
package com.telralix.iq.victoria.internal.report;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.impl.TypeIdResolverBase;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sonatype.goodies.dropwizard.util.Locks;

/**
 * Custom Jackson {@link com.fasterxml.jackson.databind.jsontype.TypeIdResolver} for {@link EvaluatedComponent}.
 *
 */
public class EvaluatedComponentTypeIdResolver
  extends TypeIdResolverBase
{
  private static final Logger log = LoggerFactory.getLogger(EvaluatedComponentTypeIdResolver.class);

  private static final ReadWriteLock guard = new ReentrantReadWriteLock();

  /**
   * Both maps are updated together under the write lock. Registering an id or class again replaces
   * that entry in one map but leaves the old reverse entry in the other. For example, registering
   * X as "a" and then Y as "a" leaves X still mapped to "a".
   */
  private static final Map<Class<?>, String> typeIds = new HashMap<>();

  private static final Map<String,Class<?>> idTypes = new HashMap<>();

  /**
   * Register a sub-type for deserialization.
   */
  public static void register(final Class<?> type, final String id) {
    Locks.writeWith(guard, () -> {
      log.trace("Register: {} -> {}", type, id);
      typeIds.put(type, id);
      idTypes.put(id, type);
    });
  }

  @VisibleForTesting
  public static void clear() {
    Locks.writeWith(guard, () -> {
      typeIds.clear();
      idTypes.clear();
    });
  }

  @Override
  public JsonTypeInfo.Id getMechanism() {
    return JsonTypeInfo.Id.CUSTOM;
  }

  @Override
  public String idFromValue(final Object value) {
    return Locks.readWith(guard, () -> {
      // The class must match exactly: a subclass that was not registered itself gets a null id.
      Class<?> type = value.getClass();
      log.trace("ID from value: {} ({})", value, type);

      String id = typeIds.get(type);
      log.trace("ID: {}", id);

      return id;
    });
  }

  @Override
  public String idFromValueAndType(Object value, Class<?> suggestedType) {
    return Locks.readWith(guard, () -> {
      log.trace("ID from value and type: {}, {}", value, suggestedType);

      // no mapping from value and suggested type to an ID; always null
      String id = null;
      log.trace("ID: {}", id);

      return id;
    });
  }

  @Override
  public JavaType typeFromId(final DatabindContext context, final String id) throws IOException {
    return Locks.readWith(guard, () -> {
      log.trace("Type from ID: {}", id);

      Class<?> type = idTypes.get(id);
      log.trace("Type: {}", type);

      return context.getTypeFactory().constructType(type);
    });
  }

  @Override
  public String getDescForKnownTypeIds() {
    // Returns a sorted copy of the registered ids, for example "[evaluated]" after
    // EvaluatedComponentListConverter's static registration.
    return Locks.readWith(guard, () -> new TreeSet<>(typeIds.values()).toString());
  }
}
