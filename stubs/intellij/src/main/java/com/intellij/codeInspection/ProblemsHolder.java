// Stand-in for the IntelliJ platform's ProblemsHolder: collects the problems an inspection finds in a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final PsiFile file;
  private final List<ProblemDescriptor> results = new ArrayList<>();

  public ProblemsHolder(PsiFile file) {
    this.file = file;
  }

  public PsiFile getFile() {
    return file;
  }

  public void registerProblem(PsiElement element, String descriptionTemplate) {
    results.add(new ProblemDescriptor(element, descriptionTemplate));
  }

  public List<ProblemDescriptor> getResults() {
    return results;
  }
}
