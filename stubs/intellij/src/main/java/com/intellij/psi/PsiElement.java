// Stand-in for the IntelliJ platform's PsiElement: a node of a parsed file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
  Project getProject();

  PsiFile getContainingFile();

  PsiElement getParent();

  PsiElement[] getChildren();

  String getText();

  int getTextOffset();

  PsiElement replace(PsiElement newElement);

  void accept(PsiElementVisitor visitor);
}
