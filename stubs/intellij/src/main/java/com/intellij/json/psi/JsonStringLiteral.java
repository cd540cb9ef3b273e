// Stand-in for the IntelliJ platform's JsonStringLiteral.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonStringLiteral extends PsiElement {
  boolean isPropertyName();

  String getValue();
}
