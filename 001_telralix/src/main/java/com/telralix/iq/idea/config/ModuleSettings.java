/*
 * Keeps the per-module application id, stored in the module file with roaming disabled, and
 * resolves the effective id by falling back to project settings. Callers get and set copies of
 * Configuration, so edits in the settings panel leave stored state alone until setConfiguration
 * runs. The persistence framework reads through getState and writes through loadState.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.module.Module;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Linked module IQ settings.
 */
@State(
    name = "NexusIQ.ModuleSettings",
    storages = { @Storage(value = StoragePathMacros.MODULE_FILE, roamingType = RoamingType.DISABLED) })
public final class ModuleSettings
    implements PersistentStateComponent<ModuleSettings.Configuration>, Disposable
{
  private static final Logger log = LoggerFactory.getLogger(ModuleSettings.class);

  private Module module;

  private Configuration configuration;

  // Plain bean with a getter and setter, so the XML serializer can read and write applicationId.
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
        // clone makes a shallow field copy, which suffices because the only field is an immutable
        // String; the Error branch cannot run because the class implements Cloneable.
        return (Configuration) clone();
      } catch (CloneNotSupportedException e) {
        throw new Error(e);
      }
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
      sb.append("{applicationId='").append(applicationId).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }

  public ModuleSettings(final Module module) {
    this.module = module;
    this.configuration = new Configuration();
  }

  public Configuration getConfiguration() {
    return configuration.copy();
  }

  public void setConfiguration(final Configuration configuration) {
    // A null argument fails at once in checkNotNull.
    this.configuration = Preconditions.checkNotNull(configuration).copy();
  }

  // Returns this module's application id, else the project-level one. The latter is "" when the
  // project has no state.
  public String getApplicationId() {
    // Example: a null or empty module id with a project id of "web" returns "web".
    if (!Strings.isNullOrEmpty(configuration.getApplicationId())) {
      return configuration.getApplicationId();
    }
    ProjectSettings projectSettings = ProjectSettings.getInstance(module.getProject());
    return projectSettings.getState() != null ? projectSettings.getState().getApplicationId() : "";
  }

  @Nullable
  @Override
  public Configuration getState() {
    // Returns the live object, not a copy, for the framework to serialize.
    return configuration;
  }

  @Override
  public void loadState(@NotNull final Configuration state) {
    this.configuration = XmlSerializerUtil.createCopy(state);
    log.info("Loaded: {}", configuration);
  }

  @Override
  public void dispose() {
    // Both fields are cleared, so the instance must not be used after disposal.
    module = null;
    configuration = null;
  }

  public static ModuleSettings getInstance(final Module module) {
    return module.getService(ModuleSettings.class);
  }
}
