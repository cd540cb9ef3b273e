// Stand-in for the IntelliJ platform's ModuleConfigurationEditor: a page of a module in Project Structure.
package com.intellij.openapi.module;

import com.intellij.openapi.options.Configurable;

public interface ModuleConfigurationEditor extends Configurable {
  default void saveData() {
  }

  default void moduleStateChanged() {
  }
}
