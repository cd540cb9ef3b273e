// Stand-in for the IntelliJ platform's NodePackage: an installed package manager package (npm, yarn, pnpm) by its folder.
package com.intellij.javascript.nodejs.util;

import java.io.File;

public class NodePackage {
  private final String path;

  public NodePackage(String path) {
    this.path = path;
  }

  public String getName() {
    return new File(path).getName();
  }

  public String getSystemDependentPath() {
    return path;
  }

  public String getSystemIndependentPath() {
    return path.replace(File.separatorChar, '/');
  }
}
