// Stand-in for the IntelliJ platform's ProblemDescriptor: a problem's element and its text (HTML, may hold links).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public final class ProblemDescriptor {
  private final PsiElement element;
  private final String descriptionTemplate;

  public ProblemDescriptor(PsiElement element, String descriptionTemplate) {
    this.element = element;
    this.descriptionTemplate = descriptionTemplate;
  }

  public PsiElement getPsiElement() {
    return element;
  }

  public String getDescriptionTemplate() {
    return descriptionTemplate;
  }
}
