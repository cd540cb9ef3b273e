// Stand-in for the IntelliJ platform's PsiDocumentManager: the stand-in writes PSI changes straight to the files, so there is nothing to commit.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private static final PsiDocumentManager INSTANCE = new PsiDocumentManager();

  public static PsiDocumentManager getInstance(Project project) {
    return INSTANCE;
  }

  public void commitAllDocuments() {
    // nothing is pending
  }
}
