// Stand-in for the IntelliJ platform's JsonRecursiveElementVisitor: visits an element and all its children.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.psi.PsiElement;

public class JsonRecursiveElementVisitor extends JsonElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      child.accept(this);
    }
  }
}
