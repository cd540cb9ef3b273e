// Stand-in for the IntelliJ platform's ModuleConfigurationEditorProvider: makes a module's pages for Project Structure.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.ModuleConfigurationEditor;

public interface ModuleConfigurationEditorProvider {
  ModuleConfigurationEditor[] createEditors(ModuleConfigurationState state);
}
