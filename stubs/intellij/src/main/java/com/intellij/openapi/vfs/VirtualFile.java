// Stand-in for the IntelliJ platform's VirtualFile: a file or folder of the IDE's file system.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.swing.Icon;

public abstract class VirtualFile extends UserDataHolderBase {
  public abstract String getName();

  public abstract String getPath();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract InputStream getInputStream() throws IOException;

  public boolean isWritable() {
    return false;
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public Path toNioPath() {
    return Path.of(getPath());
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public VirtualFile findChild(String name) {
    VirtualFile[] children = getChildren();
    if (children != null) {
      for (VirtualFile child : children) {
        if (child.getName().equals(name)) {
          return child;
        }
      }
    }
    return null;
  }

  /**
   * This stub makes a new type named by the upper-cased extension, or UNKNOWN, with no icon, while
   * IntelliJ looks the type up in its file type registry.
   */
  public FileType getFileType() {
    String extension = getExtension();
    String name = extension == null ? "UNKNOWN" : extension.toUpperCase();
    return new FileType() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public String getDescription() {
        return name + " file";
      }

      @Override
      public Icon getIcon() {
        return null;
      }
    };
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
