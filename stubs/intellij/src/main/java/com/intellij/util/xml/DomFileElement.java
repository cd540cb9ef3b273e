// Stand-in for the IntelliJ platform's DomFileElement: an XML file seen through a DOM interface.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlFile;

public interface DomFileElement<T extends DomElement> extends DomElement {
  XmlFile getFile();

  DomManager getManager();

  T getRootElement();
}
