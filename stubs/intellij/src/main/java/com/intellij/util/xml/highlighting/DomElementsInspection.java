// Stand-in for the IntelliJ platform's DomElementsInspection: an inspection of the DOM of XML files whose root its DOM interface describes.
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;

public abstract class DomElementsInspection<T extends DomElement> extends LocalInspectionTool {
  private final Class<? extends T> domClass;

  public DomElementsInspection(Class<? extends T> domClass) {
    this.domClass = domClass;
  }

  public void checkFileElement(DomFileElement<T> domFileElement, DomElementAnnotationHolder holder) {
  }

  @SuppressWarnings("unchecked")
  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(PsiFile file) {
        DomFileElement<? extends T> element = file instanceof XmlFile
            ? DomManager.getDomManager(file.getProject()).getFileElement((XmlFile) file, domClass) : null;
        if (element != null) {
          checkFileElement((DomFileElement<T>) element, (domElement, severity, message) -> {
            // The severity is dropped, so every problem is registered at the holder's default
            // highlighting, whatever severity the inspection passed.
            holder.registerProblem(domElement.getXmlElement(), message);
            return holder.getResults().get(holder.getResults().size() - 1);
          });
        }
      }
    };
  }
}
