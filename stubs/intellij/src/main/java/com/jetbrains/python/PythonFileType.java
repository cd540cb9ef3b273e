// Stand-in for the Python plug-in's PythonFileType: the Python file type and its icon.
package com.jetbrains.python;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class PythonFileType {
  public static final PythonFileType INSTANCE = new PythonFileType();

  public Icon getIcon() {
    return IconLoader.placeholder("Python");
  }
}
