/*
 * Adds one tab to the IDE's module configuration dialog: a ModuleSettingsEditor for the module
 * whose state is passed in.
 */
package com.telralix.iq.idea.config;

import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationEditorProvider;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;

public class ModuleConfigurationEditorProviderImpl
    implements ModuleConfigurationEditorProvider
{
  @Override
  public ModuleConfigurationEditor[] createEditors(final ModuleConfigurationState state) {
    return new ModuleConfigurationEditor[]{ new ModuleSettingsEditor(state) };
  }
}
