/*
 * Holds, per project, the component the user last selected and an optional chosen version. Setting
 * a component resets the version, so a stored version always belongs to the current component.
 */
package com.telralix.iq.idea.client;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.components.Component;

import java.util.Optional;

/**
 * Provider of the last explicitly selected component and version.
 */
@Service(Service.Level.PROJECT)
public final class SelectedComponentProvider
    implements Disposable
{
  private Component selectedComponent;

  private String selectedVersion;

  public static SelectedComponentProvider getInstance(final Project project) {
    return project.getService(SelectedComponentProvider.class);
  }

  public Optional<Component> getComponent() {
    return Optional.ofNullable(selectedComponent);
  }

  public void setComponent(final Component component) {
    this.selectedComponent = component;
    // Resetting here stops a version picked for the previous component from being reported for the
    // new one.
    this.selectedVersion = null;
  }

  public Optional<String> getVersion() {
    return Optional.ofNullable(selectedVersion);
  }

  public void setVersion(final String version) {
    this.selectedVersion = version;
  }

  @Override
  public void dispose() {
    // Only the component is cleared; any version value stays in the field.
    selectedComponent = null;
  }
}
