// Stand-in for the IntelliJ platform's PsiElementVisitor.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {
    @Override
    public void visitElement(PsiElement element) {
    }
  };

  /**
   * Empty here, unlike the platform's, which checks for cancellation.
   */
  public void visitElement(PsiElement element) {
  }

  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
