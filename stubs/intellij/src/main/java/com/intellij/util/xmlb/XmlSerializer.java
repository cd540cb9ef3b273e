// Stand-in for the IntelliJ platform's XmlSerializer: bean properties (getter and setter, not @Transient) as <option name= value=/> elements.
package com.intellij.util.xmlb;

import com.intellij.util.xmlb.annotations.Transient;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XmlSerializer {
  private XmlSerializer() {
  }

  /**
   * Only properties with both a getter and a setter are written, and public fields are not, unlike
   * the platform, which serializes public fields too; null values are left out.
   */
  public static void serializeInto(Object bean, Element element) throws ReflectiveOperationException {
    for (PropertyDescriptor property : properties(bean.getClass())) {
      Object value = property.getReadMethod().invoke(bean);
      if (value != null) {
        Element option = element.getOwnerDocument().createElement("option");
        option.setAttribute("name", property.getName());
        option.setAttribute("value", value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        element.appendChild(option);
      }
    }
  }

  public static <T> T deserialize(Element element, Class<T> beanClass) throws ReflectiveOperationException {
    T bean = beanClass.getDeclaredConstructor().newInstance();
    NodeList options = element.getElementsByTagName("option");
    for (PropertyDescriptor property : properties(beanClass)) {
      for (int i = 0; i < options.getLength(); i++) {
        Element option = (Element) options.item(i);
        if (property.getName().equals(option.getAttribute("name")) && option.hasAttribute("value")) {
          property.getWriteMethod().invoke(bean, convert(option.getAttribute("value"), property.getPropertyType()));
        }
      }
    }
    return bean;
  }

  /**
   * Only boolean, int, long, their boxes and enums are converted; any other type gets the raw
   * string, so a setter taking a double fails with IllegalArgumentException, where the platform
   * converts such types.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object convert(String text, Class<?> type) {
    if (type == boolean.class || type == Boolean.class) {
      return Boolean.parseBoolean(text);
    }
    if (type == int.class || type == Integer.class) {
      return Integer.parseInt(text);
    }
    if (type == long.class || type == Long.class) {
      return Long.parseLong(text);
    }
    if (type.isEnum()) {
      return Enum.valueOf((Class<Enum>) type, text);
    }
    return text;
  }

  static java.util.List<PropertyDescriptor> properties(Class<?> beanClass) {
    java.util.List<PropertyDescriptor> result = new java.util.ArrayList<>();
    try {
      for (PropertyDescriptor property : Introspector.getBeanInfo(beanClass, Object.class).getPropertyDescriptors()) {
        Method getter = property.getReadMethod();
        Method setter = property.getWriteMethod();
        if (getter != null && setter != null && !isTransient(beanClass, property)) {
          result.add(property);
        }
      }
    }
    catch (IntrospectionException e) {
      throw new IllegalStateException(e);
    }
    return result;
  }

  private static boolean isTransient(Class<?> beanClass, PropertyDescriptor property) {
    if (property.getReadMethod().isAnnotationPresent(Transient.class)
        || property.getWriteMethod().isAnnotationPresent(Transient.class)) {
      return true;
    }
    for (Class<?> c = beanClass; c != null; c = c.getSuperclass()) {
      try {
        return c.getDeclaredField(property.getName()).isAnnotationPresent(Transient.class);
      }
      catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    return false;
  }
}
