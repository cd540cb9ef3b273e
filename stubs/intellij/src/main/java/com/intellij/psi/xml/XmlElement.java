// Stand-in for the IntelliJ platform's XmlElement.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {
}
