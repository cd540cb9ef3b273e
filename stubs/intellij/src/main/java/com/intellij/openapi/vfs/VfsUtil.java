// Stand-in for the IntelliJ platform's VfsUtil: java.io.File to VirtualFile.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
