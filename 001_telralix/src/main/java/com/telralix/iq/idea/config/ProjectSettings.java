/*
 * Per-project settings naming which server application the project uses, with one storage in the
 * project file and one directory-based storage in the project config directory. setConfiguration
 * replaces the held object and at once notifies listeners on the project message bus, while
 * loadState installs a copy of restored state without notifying anyone. Only the application id
 * counts toward equality and isConfigured; server URL and username remain as deprecated
 * properties.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Project settings.
 *
 */
@State(name = "NexusIQ.ProjectSettings", storages = {
    @Storage(file = "$PROJECT_FILE$"),
    @Storage(file = "$PROJECT_CONFIG_DIR$/nexus-iq.xml", scheme = StorageScheme.DIRECTORY_BASED)
})
public class ProjectSettings
    extends ProjectComponentSupport
    implements PersistentStateComponent<ProjectSettings.Configuration>
{
  public static class Configuration
  {
    @Nullable
    private String applicationId;

    @Nullable
    private String serverUrl;

    @Nullable
    private String username;

    @Nullable
    public String getApplicationId() {
      return applicationId;
    }

    public void setApplicationId(final String applicationId) {
      this.applicationId = applicationId;
    }

    @Deprecated
    @Nullable
    public String getServerUrl() {
      return serverUrl;
    }

    @Deprecated
    public void setServerUrl(@Nullable final String serverUrl) {
      this.serverUrl = serverUrl;
    }

    @Deprecated
    @Nullable
    public String getUsername() {
      return username;
    }

    @Deprecated
    public void setUsername(@Nullable final String username) {
      this.username = username;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) {
        return true;
      }

      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      Configuration that = (Configuration) o;
      // Equality and hashCode use only the application id, so differing deprecated server URL or
      // username values never make two configurations unequal.
      return Objects.equals(getApplicationId(), that.getApplicationId());
    }

    @Override
    public int hashCode() {
      return Objects.hash(applicationId);
    }
  }

  private final ProjectSettingsListener publisher;

  private Configuration configuration = new Configuration();

  public ProjectSettings(final Project project) {
    super(project);
    // Synchronous publisher: every subscriber's configurationChanged runs on the calling thread
    // before setConfiguration returns.
    publisher = project.getMessageBus().syncPublisher(ProjectSettingsListener.TOPIC);
  }

  public static ProjectSettings getInstance(final Project project) {
    return project.getService(ProjectSettings.class);
  }

  /**
   * The IQ application of the project, or null while none is configured.
   */
  @Nullable
  public static String getApplicationId(final Project project) {
    return getInstance(project).getState().getApplicationId();
  }

  public void setConfiguration(final Configuration configuration) {
    // A null configuration fails with NullPointerException before anything is replaced or
    // published.
    this.configuration = Preconditions.checkNotNull(configuration);

    // signal change
    publisher.configurationChanged();
  }

  public boolean isConfigured() {
    // A null or "" application id both mean not configured.
    return !Strings.isNullOrEmpty(configuration.getApplicationId());
  }

  @Override
  public void dispose() {

  }

  @Nonnull
  public Configuration getState() {
    // The live object is returned, so edits made through it are what the platform next saves, and
    // they fire no change event.
    return configuration;
  }

  public void loadState(final Configuration state) {
    // A copy is installed, so later edits to the passed state do not reach the settings; unlike
    // setConfiguration, no listener is notified.
    configuration = XmlSerializerUtil.createCopy(state);
    log.info("Loaded: {}", configuration);
  }
}
