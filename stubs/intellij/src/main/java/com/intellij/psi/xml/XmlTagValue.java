// Stand-in for the IntelliJ platform's XmlTagValue: the text of a tag.
package com.intellij.psi.xml;

public interface XmlTagValue {
  String getText();

  void setText(String text);
}
