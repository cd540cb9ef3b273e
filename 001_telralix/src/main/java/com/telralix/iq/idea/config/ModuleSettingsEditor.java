/*
 * Adapts ModuleSettingsPanel to the module configuration dialog. The panel is built lazily on the
 * first createComponent call. reset loads a copy of the stored settings into it, isModified asks
 * whether its selection differs, and apply writes its configuration back through ModuleSettings.
 * isModified, apply and reset need createComponent to have run since the last disposeUIResources.
 */
package com.telralix.iq.idea.config;

import com.intellij.openapi.module.ModuleConfigurationEditor;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;
import com.telralix.iq.idea.util.I18nBundle;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;

/**
 * Module-specific IQ settings editor.
 */
public class ModuleSettingsEditor
  implements ModuleConfigurationEditor
{
  private final ModuleSettings moduleSettings;

  private ModuleSettingsPanel panel;

  public ModuleSettingsEditor(final ModuleConfigurationState state) {
    this.moduleSettings = ModuleSettings.getInstance(state.getRootModel().getModule());
  }

  @Override
  @Nls
  public String getDisplayName()
  {
    return I18nBundle.get("moduleSettingsEditor.displayName");
  }

  @Override
  public void saveData() {
    // no-op
  }

  @Override
  public void moduleStateChanged() {
    // no-op
  }

  @Override
  public String getHelpTopic() {
      return null;
  }

  @Override
  public JComponent createComponent()
  {
    if (panel == null) {
      panel = new ModuleSettingsPanel(moduleSettings);
    }

    return panel.getComponent();
  }

  @Override
  public boolean isModified()
  {
    return panel.isDirty();
  }

  @Override
  public void apply()
  {
    moduleSettings.setConfiguration(panel.getConfiguration());
  }

  @Override
  public void reset()
  {
    panel.setConfiguration(moduleSettings.getConfiguration());
  }

  @Override
  public void disposeUIResources()
  {
    // Dropping the panel makes the next createComponent build a fresh one, which fetches the
    // application list again.
    this.panel = null;
  }
}
