// Stand-in for the IntelliJ platform's PsiFile: a parsed file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  VirtualFile getVirtualFile();

  PsiFile getOriginalFile();
}
