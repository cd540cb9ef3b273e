// Stand-in for the IntelliJ platform's PsiNavigationSupport: navigation to an offset of a file opens the file in the editor area there.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class PsiNavigationSupport {
  private static final PsiNavigationSupport INSTANCE = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return INSTANCE;
  }

  public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
    return new OpenFileDescriptor(project, file, offset);
  }
}
