// Stand-in for the IntelliJ platform's JsonProperty.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

public interface JsonProperty extends PsiElement {
  String getName();

  PsiElement getValue();
}
