// Stand-in for the Maven plug-in's MavenDomDependencies.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;

import java.util.List;

public interface MavenDomDependencies extends DomElement {
  List<MavenDomDependency> getDependencies();

  MavenDomDependency addDependency();
}
