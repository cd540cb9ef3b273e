// Stand-in for the IntelliJ platform's Library: a named set of jar roots.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
  String getName();

  VirtualFile[] getFiles(OrderRootType rootType);
}
