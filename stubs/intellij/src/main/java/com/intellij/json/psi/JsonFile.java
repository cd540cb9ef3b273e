// Stand-in for the IntelliJ platform's JsonFile: a parsed JSON file.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends PsiFile {
}
