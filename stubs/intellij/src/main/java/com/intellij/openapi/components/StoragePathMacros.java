// Stand-in for the IntelliJ platform's StoragePathMacros: the module file macro.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  public static final String MODULE_FILE = "$MODULE_FILE$";

  private StoragePathMacros() {
  }
}
