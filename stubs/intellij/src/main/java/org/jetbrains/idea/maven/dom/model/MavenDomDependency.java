// Stand-in for the Maven plug-in's MavenDomDependency.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;

/**
 * Lacks the plug-in's scope, type and classifier getters.
 */
public interface MavenDomDependency extends DomElement {
  GenericDomValue<String> getGroupId();

  GenericDomValue<String> getArtifactId();

  GenericDomValue<String> getVersion();
}
