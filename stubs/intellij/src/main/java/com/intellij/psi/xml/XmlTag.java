// Stand-in for the IntelliJ platform's XmlTag.
package com.intellij.psi.xml;

public interface XmlTag extends XmlElement {
  String getName();

  XmlTag[] getSubTags();

  XmlTagValue getValue();
}
