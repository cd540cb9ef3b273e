// Stand-in for the IntelliJ platform's OrderEntry: one dependency of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;

public interface OrderEntry {
  String getPresentableName();

  Module getOwnerModule();
}
