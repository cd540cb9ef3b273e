// Stand-in for the IntelliJ platform's XmlFile.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile, XmlElement {
}
