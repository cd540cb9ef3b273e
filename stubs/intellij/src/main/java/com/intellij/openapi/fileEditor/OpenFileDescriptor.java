// Stand-in for the IntelliJ platform's OpenFileDescriptor: opens a file in the editor area with the caret at an offset.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project project;
  private final VirtualFile file;
  private final int offset;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    this.project = project;
    this.file = file;
    this.offset = offset;
  }

  public OpenFileDescriptor(Project project, VirtualFile file) {
    // Without an offset the caret goes to the start of the text, as offset 0. The platform's
    // descriptor keeps offset -1 there, meaning no position.
    this(project, file, 0);
  }

  public VirtualFile getFile() {
    return file;
  }

  public int getOffset() {
    return offset;
  }

  @Override
  public void navigate(boolean requestFocus) {
    FileEditorManager.getInstance(project).openTextEditor(this, requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return file.isValid();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
