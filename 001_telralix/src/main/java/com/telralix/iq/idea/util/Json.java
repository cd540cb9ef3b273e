/*
 * Wraps one default Gson instance that turns objects into JSON text and back.
 */
package com.telralix.iq.idea.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class Json
{

  /**
   * Created on the first call to get and reused for every later conversion.
   */
  private static Gson gson;

  private static Gson get() {
    if (gson == null) {
      gson = new GsonBuilder().create();
    }
    return gson;
  }

  public static String convert(final Object object) {
    return get().toJson(object);
  }

  public static <T> T convert(final String json, final Class<T> type) {
    return get().fromJson(json, type);
  }

  /**
   * Takes a Type so that generic targets, such as a parameterised List, can be parsed.
   */
  public static <T> T convert(final String json, final Type type) {
    return get().fromJson(json, type);
  }
}
