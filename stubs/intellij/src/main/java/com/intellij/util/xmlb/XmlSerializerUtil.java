// Stand-in for the IntelliJ platform's XmlSerializerUtil: copies of serializable beans, property by property.
package com.intellij.util.xmlb;

import java.beans.PropertyDescriptor;

public final class XmlSerializerUtil {
  private XmlSerializerUtil() {
  }

  public static <T> void copyBean(T from, T to) {
    try {
      // Copies getter-and-setter properties only; the platform copies public fields too.
      for (PropertyDescriptor property : XmlSerializer.properties(from.getClass())) {
        property.getWriteMethod().invoke(to, property.getReadMethod().invoke(from));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot copy " + from, e);
    }
  }

  @SuppressWarnings("unchecked")
  public static <T> T createCopy(T from) {
    try {
      T copy = (T) from.getClass().getDeclaredConstructor().newInstance();
      copyBean(from, copy);
      return copy;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot copy " + from, e);
    }
  }
}
