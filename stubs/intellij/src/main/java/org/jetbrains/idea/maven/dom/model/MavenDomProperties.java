// Stand-in for the Maven plug-in's MavenDomProperties.
package org.jetbrains.idea.maven.dom.model;

import com.intellij.util.xml.DomElement;

public interface MavenDomProperties extends DomElement {
}
