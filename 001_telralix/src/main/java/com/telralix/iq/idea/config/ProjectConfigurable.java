/*
 * Shows the project settings in the IDE settings dialog by joining a lazily built
 * ProjectSettingsPanel to the stored application-level and project-level settings. createComponent
 * must run before isModified, apply or reset, because all three read the panel. disposeUIResources
 * drops the panel, so the next createComponent builds a new one.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Strings;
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

  public ProjectConfigurable(final Project project) {
    this.project = project;
    // Looked up once, so every call on this configurable works with the same project settings
    // component.
    this.projectSettings = ProjectSettings.getInstance(project);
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
    // Reuses the panel, so repeated calls return the same component until disposeUIResources
    // clears it.
    if (panel == null) {
      panel = new ProjectSettingsPanel(project);
    }
    return panel.getComponent();
  }

  @Override
  public boolean isModified() {
    // A stored null application id is read as an empty string, so it matches a panel that also
    // reports an empty id.
    return !panel.getApplicationConfiguration().equals(ApplicationSettings.getInstance().getStateWithPassword())
        || !panel.getProjectConfiguration().getApplicationId().equals(Strings.nullToEmpty(projectSettings.getState().getApplicationId()));
  }

  @Override
  public void apply() throws ConfigurationException {
    // Only settings the server accepted are saved. The application settings come first, because
    // setting the project's application starts an analysis with them.
    if (!panel.isValidated()) {
      throw new ConfigurationException(I18nBundle.get("projectConfigurable.notValidated"));
    }
    ApplicationSettings.getInstance().setConfiguration(panel.getApplicationConfiguration());
    projectSettings.setConfiguration(panel.getProjectConfiguration());
  }

  @Override
  public void reset() {
    // Loads the stored application settings with the password, the same form isModified compares
    // against, so a freshly reset panel is not reported as modified.
    panel.setApplicationConfiguration(ApplicationSettings.getInstance().getStateWithPassword());
    panel.setProjectConfiguration(projectSettings.getState());
  }

  @Override
  public void disposeUIResources() {
    panel = null;
  }
}
