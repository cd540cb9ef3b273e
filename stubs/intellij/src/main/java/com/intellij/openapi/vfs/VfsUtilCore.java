// Stand-in for the IntelliJ platform's VfsUtilCore: VirtualFile to java.io.File.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtilCore {
  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }
}
