// Stand-in for the IntelliJ platform's DomElement: a typed view of an XML tag.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;

public interface DomElement {
  XmlTag getXmlTag();

  XmlElement getXmlElement();

  XmlTag ensureTagExists();

  void undefine();
}
