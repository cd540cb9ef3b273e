// Stand-in for the IntelliJ platform's FakeFileType: a file type of files that exist only in the IDE.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public abstract class FakeFileType implements FileType {
  public abstract boolean isMyFileType(VirtualFile file);

  @Override
  public String getDisplayName() {
    return getName();
  }

  @Override
  public Icon getIcon() {
    return null;
  }
}
