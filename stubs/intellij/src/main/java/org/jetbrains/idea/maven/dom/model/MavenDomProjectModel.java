// Stand-in for the Maven plug-in's MavenDomProjectModel: a pom.xml as DOM.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.SubTag;

public interface MavenDomProjectModel extends DomElement {
  MavenDomDependencies getDependencies();

  MavenDomDependencyManagement getDependencyManagement();

  @SubTag("parent")
  MavenDomParent getMavenParent();

  MavenDomProperties getProperties();
}
