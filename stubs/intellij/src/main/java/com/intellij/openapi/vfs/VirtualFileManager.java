// Stand-in for the IntelliJ platform's VirtualFileManager: finds local files; the stand-in reads the disk directly, so a refresh has nothing to reload.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public VirtualFile findFileByNioPath(Path path) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public void refreshWithoutFileWatcher(boolean asynchronous) {
    // files are read from disk on each access
  }
}
