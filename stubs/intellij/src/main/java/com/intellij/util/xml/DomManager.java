// Stand-in for the IntelliJ platform's DomManager: the DOM of an XML file whose root tag the DOM interface is for (the Maven POM's "project").
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.impl.DomInvocationHandler;

import java.util.Map;

public final class DomManager {
  private static final Map<String, String> ROOT_TAGS = Map.of("org.jetbrains.idea.maven.dom.model.MavenDomProjectModel", "project");

  private final Project project;

  private DomManager(Project project) {
    this.project = project;
  }

  public static DomManager getDomManager(Project project) {
    return new DomManager(project);
  }

  public Project getProject() {
    return project;
  }

  /** The file's DOM, or null when its root tag is not the one the DOM interface describes. */
  public <T extends DomElement> DomFileElement<T> getFileElement(XmlFile file, Class<T> type) {
    XmlTagImpl root = ((XmlFileImpl) file).getRootTag();
    if (root == null || !root.getName().equals(ROOT_TAGS.getOrDefault(type.getName(), root.getName()))) {
      return null;
    }
    T rootElement = DomInvocationHandler.create(type, root);
    DomManager manager = this;
    return new DomFileElement<>() {
      @Override
      public XmlFile getFile() {
        return file;
      }

      @Override
      public DomManager getManager() {
        return manager;
      }

      @Override
      public T getRootElement() {
        return rootElement;
      }

      @Override
      public XmlTag getXmlTag() {
        return root;
      }

      @Override
      public XmlElement getXmlElement() {
        return file;
      }

      @Override
      public XmlTag ensureTagExists() {
        return root;
      }

      @Override
      public void undefine() {
        throw new UnsupportedOperationException("The file element stays");
      }
    };
  }
}
