// Stand-in for the Maven plug-in's MavenDomUtil: the DOM of a pom.xml.
package org.jetbrains.idea.maven.dom;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;

import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;

public final class MavenDomUtil {
  private MavenDomUtil() {
  }

  /** The POM's DOM, or null when the file is not an XML file with a "project" root tag. */
  public static MavenDomProjectModel getMavenDomProjectModel(Project project, VirtualFile file) {
    PsiFile psiFile = file == null ? null : PsiManager.getInstance(project).findFile(file);
    if (!(psiFile instanceof XmlFile)) {
      return null;
    }
    DomFileElement<MavenDomProjectModel> element = DomManager.getDomManager(project).getFileElement((XmlFile) psiFile, MavenDomProjectModel.class);
    return element == null ? null : element.getRootElement();
  }
}
