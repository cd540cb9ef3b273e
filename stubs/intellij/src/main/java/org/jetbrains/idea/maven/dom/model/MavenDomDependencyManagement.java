// Stand-in for the Maven plug-in's MavenDomDependencyManagement.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;

public interface MavenDomDependencyManagement extends DomElement {
  MavenDomDependencies getDependencies();
}
