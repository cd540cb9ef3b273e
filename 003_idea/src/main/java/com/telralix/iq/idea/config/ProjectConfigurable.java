package com.telralix.iq.idea.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.util.I18nBundle;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

/**
 * Project-settings configurable.
 */
public class ProjectConfigurable
  implements Configurable
{
  private final Project project;

  private final ProjectSettings projectSettings;

  private ProjectSettingsPanel panel;

  public ProjectConfigurable(final Project project, final ProjectSettings projectSettings) {
    this.project = project;
    this.projectSettings = projectSettings;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return I18nBundle.get("projectConfigurable.displayName");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return null;
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    // Created once and reused until disposeUIResources clears it.
    if (panel == null) {
      panel = new ProjectSettingsPanel(project, projectSettings);
    }
    return panel.getComponent();
  }

  @Override
  public boolean isModified() {
    // isModified, apply and reset require createComponent to have run since the last
    // disposeUIResources.
    return panel.isDirty();
  }

  @Override
  public void apply() throws ConfigurationException {
    // ProjectSettings stores a copy, so later edits in the panel do not reach the saved settings
    // until the next apply.
    projectSettings.setConfiguration(panel.getConfiguration());
  }

  @Override
  public void reset() {
    panel.setConfiguration(projectSettings.getConfiguration());
  }

  @Override
  public void disposeUIResources() {
    panel = null;
  }
}
