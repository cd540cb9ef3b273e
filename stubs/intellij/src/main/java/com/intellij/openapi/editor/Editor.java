// Stand-in for the IntelliJ platform's Editor: a file's text shown in the editor area, with a caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface Editor {
  Project getProject();

  VirtualFile getVirtualFile();

  CaretModel getCaretModel();
}
