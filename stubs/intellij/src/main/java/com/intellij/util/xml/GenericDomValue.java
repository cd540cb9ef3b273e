// Stand-in for the IntelliJ platform's GenericDomValue: a DOM element holding a value.
package com.intellij.util.xml;

public interface GenericDomValue<T> extends DomElement {
  T getValue();

  void setValue(T value);

  String getStringValue();

  void setStringValue(String value);

  String getRawText();
}
