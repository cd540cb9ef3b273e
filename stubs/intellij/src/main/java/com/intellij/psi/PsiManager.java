// Stand-in for the IntelliJ platform's PsiManager: parsed files (the stand-in has no parser for any file type yet).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
  private final Project project;

  private PsiManager(Project project) {
    this.project = project;
  }

  public static PsiManager getInstance(Project project) {
    return new PsiManager(project);
  }

  public Project getProject() {
    return project;
  }

  public PsiFile findFile(VirtualFile file) {
    throw new UnsupportedOperationException("The stand-in IDE parses no files yet: " + file);
  }
}
