// Stand-in for the Maven plug-in's MavenDomParent.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;

/**
 * Lacks the plug-in's getRelativePath.
 */
public interface MavenDomParent extends DomElement {
  GenericDomValue<String> getGroupId();

  GenericDomValue<String> getArtifactId();

  GenericDomValue<String> getVersion();
}
