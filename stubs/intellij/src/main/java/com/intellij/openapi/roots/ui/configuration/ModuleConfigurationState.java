// Stand-in for the IntelliJ platform's ModuleConfigurationState: what a module's Project Structure pages are made for.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.roots.ModifiableRootModel;

public interface ModuleConfigurationState {
  ModifiableRootModel getRootModel();
}
