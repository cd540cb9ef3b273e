// Stand-in for the IntelliJ platform's JsonElementVisitor.
package com.intellij.json.psi;

import com.intellij.psi.PsiElementVisitor;

public class JsonElementVisitor extends PsiElementVisitor {
  public void visitProperty(JsonProperty property) {
    visitElement(property);
  }

  public void visitStringLiteral(JsonStringLiteral literal) {
    visitElement(literal);
  }
}
