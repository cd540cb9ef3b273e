/*
 * Persists a per-module configuration holding an application id in the module file. The
 * configuration is handed out and taken in only as copies, so callers cannot change the held
 * state. getApplicationId ignores the module's own stored id and returns the project settings' id.
 * getState gives the platform the live object to serialize, loadState replaces it with a copy, and
 * dispose clears it, so the component must not be used after dispose.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Preconditions;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.telralix.iq.idea.util.ComponentHelper;
import com.telralix.iq.idea.util.ModuleComponentSupport;

import org.jetbrains.annotations.Nullable;

/**
 * Module-level settings component.
 */
@State(name = "NexusIQ.ModuleSettings", storages = @Storage(id = "default", file = "$MODULE_FILE$"))
public class ModuleSettings
    extends ModuleComponentSupport
  implements PersistentStateComponent<ModuleSettings.Configuration>
{
  public static class Configuration
      implements Cloneable
  {
    private String applicationId;

    public String getApplicationId() {
      return applicationId;
    }

    public void setApplicationId(final String applicationId) {
      this.applicationId = applicationId;
    }

    public Configuration copy() {
      try {
        // Object.clone makes a shallow copy. With a single String field, the copy shares nothing
        // mutable with the original.
        return (Configuration) this.clone();
      }
      catch (CloneNotSupportedException e) {
        // Configuration implements Cloneable, so this branch is unreachable; it is wrapped as an
        // Error rather than declared.
        throw new Error(e);
      }
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append(getClass().getSimpleName());
      sb.append("{");
      sb.append("applicationId='").append(applicationId).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }

  private final ProjectSettings projectSettings;

  private Configuration configuration = new Configuration();

  public ModuleSettings(final Module module, final ProjectSettings projectSettings) {
    super(module);
    this.projectSettings = projectSettings;
  }

  public Configuration getConfiguration() {
    return configuration.copy();
  }

  public void setConfiguration(final Configuration configuration) {
    // Rejects null with a NullPointerException before copying, so the held configuration is never
    // null until dispose.
    this.configuration = Preconditions.checkNotNull(configuration).copy();
  }

  /**
   * Uses {@link ProjectSettings} value for application id.
   */
  public String getApplicationId() {
    return projectSettings.getConfiguration().getApplicationId();
  }

  //
  // PersistentStateComponent
  //

  @Nullable
  @Override
  public Configuration getState() {
    // Returns the live object, not a copy, so the serializer writes the current state.
    return configuration;
  }

  @Override
  public void loadState(final Configuration state) {
    // Copies the loaded state, so later changes to the platform's instance cannot reach the held
    // configuration.
    configuration = XmlSerializerUtil.createCopy(state);
    log.info("Loaded: {}", configuration);
  }

  @Override
  public void dispose() {
    configuration = null;
  }

  //
  // Support
  //

  public static ModuleSettings of(final Module module) {
    return ComponentHelper.requireComponent(module, ModuleSettings.class);
  }
}
