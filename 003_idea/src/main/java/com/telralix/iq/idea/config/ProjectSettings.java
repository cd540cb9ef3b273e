/*
 * Holds a project's server URL, username, password and application id. All are persisted through
 * the platform's state storage except the password, which is excluded from serialization and kept
 * in PasswordSafe under a fixed key. setConfiguration copies the new state, stores the password,
 * drops the cached application list and notifies ProjectSettingsListener subscribers synchronously
 * on the project message bus. The application list is fetched lazily with the current credentials
 * and cached until the next setConfiguration or dispose. loadState refills the password from
 * PasswordSafe after copying the loaded state.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.ide.passwordSafe.PasswordSafeException;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;
import com.telralix.clm.dto.model.application.ApplicationSummary;
import com.telralix.clm.dto.model.application.ApplicationSummaryList;
import com.telralix.iq.idea.client.Client;
import com.telralix.iq.idea.client.ClientFactory;
import com.telralix.iq.idea.util.ComponentHelper;
import com.telralix.iq.idea.util.ProjectComponentSupport;
import com.telralix.iq.idea.util.UrlBuilder;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Project-level settings component.
 */
@State(
    name = "NexusIQ.ProjectSettings",
    storages = {
      @Storage(id = "default", file = "$PROJECT_FILE$"),
      @Storage(id = "dir", file = "$PROJECT_CONFIG_DIR$/nexus-iq.xml", scheme = StorageScheme.DIRECTORY_BASED),
    }
)
public class ProjectSettings
  extends ProjectComponentSupport
  implements PersistentStateComponent<ProjectSettings.Configuration>
{
  public static class Configuration
      implements Cloneable
  {
    private String serverUrl;

    private String username;

    /**
     * Marked transient on both field and getter, so the XML serializer never writes the password
     * into the project files.
     */
    @Transient
    private String password;

    private String applicationId;

    public String getServerUrl() {
      return serverUrl;
    }

    public void setServerUrl(final String serverUrl) {
      this.serverUrl = serverUrl;
    }

    public String getUsername() {
      return username;
    }

    public void setUsername(final String username) {
      this.username = username;
    }

    @Transient
    public String getPassword() {
      return password;
    }

    public void setPassword(final String password) {
      this.password = password;
    }

    public String getApplicationId() {
      return applicationId;
    }

    public void setApplicationId(final String applicationId) {
      this.applicationId = applicationId;
    }

    public Configuration copy() {
      try {
        // A shallow clone; every field is a String, so the copy is independent of the original.
        return (Configuration) this.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new Error(e);
      }
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append(getClass().getSimpleName());
      sb.append("{");
      sb.append("serverUrl='").append(serverUrl).append('\'');
      sb.append(", username='").append(username).append('\'');
      // Any non-null password prints as "****" and a missing one as null, so logged configurations
      // never show it.
      sb.append(", password=").append(mask(password));
      sb.append(", applicationId='").append(applicationId).append('\'');
      sb.append('}');
      return sb.toString();
    }

    @Nullable
    private static String mask(@Nullable final String password) {
      if (password != null) {
        return "****";
      }
      return null;
    }
  }

  private Configuration configuration = new Configuration();

  private final ProjectSettingsListener publisher;

  public ProjectSettings(final Project project) {
    super(project);
    // A sync publisher calls listeners on the calling thread before configurationChanged returns.
    this.publisher = project.getMessageBus().syncPublisher(ProjectSettingsListener.TOPIC);
  }

  public Configuration getConfiguration() {
    return configuration.copy();
  }

  public void setConfiguration(final Configuration configuration) {
    this.configuration = Preconditions.checkNotNull(configuration).copy();
    // Reads the argument's password, which equals the copy's, since copy clones every field.
    storePassword(configuration.password);
    // The next getApplicationSummaries call refetches using the new server and credentials.
    applicationSummaries = null; // force fetch of applications
    // Runs after the new state and the cache reset, so listeners that read settings see the new
    // configuration.
    publisher.configurationChanged();
  }

  public boolean isConfigured() {
    // All four values must be non-null and non-empty. For example, an empty username makes this
    // false even when the other three are set.
    return Strings.emptyToNull(configuration.getServerUrl()) != null &&
        Strings.emptyToNull(configuration.getUsername()) != null &&
        Strings.emptyToNull(configuration.getPassword()) != null &&
        Strings.emptyToNull(configuration.getApplicationId()) != null;
  }

  private void storePassword(final String password) {
    try {
      PasswordSafe.getInstance().storePassword(project, ProjectSettings.class, PASSWORD_KEY, password);
    }
    catch (PasswordSafeException e) {
      // A failure is only logged; the in-memory configuration is already updated, so the password
      // still works until the next loadState.
      log.error("Failed to store password", e);
    }
  }

  @Nullable
  private String readPassword() {
    try {
      return PasswordSafe.getInstance().getPassword(project, ProjectSettings.class, PASSWORD_KEY);
    }
    catch (PasswordSafeException e) {
      log.error("Failed to read password", e);
      // On failure the loaded password becomes null, which makes isConfigured report false.
      return null;
    }
  }

  // Shared by storePassword and readPassword, so both address the same PasswordSafe entry for this
  // project.
  private static final String PASSWORD_KEY = "NexusIQ.Password";

  // Null means not fetched yet, or cleared by setConfiguration or dispose.
  private List<ApplicationSummary> applicationSummaries;

  public List<ApplicationSummary> getApplicationSummaries() {
    // On IOException the cache stays null and null is returned, so the next call tries the server
    // again.
    if (applicationSummaries == null) {
      try {
        applicationSummaries = fetchApplicationSummaries(configuration.serverUrl, configuration.username, configuration.password);
      }
      catch (IOException e) {
        log.warn("Failed to fetch application summaries", e);
      }
    }
    return applicationSummaries;
  }

  /**
   * Fetch application summaries supporting /evaluate of components.
   */
  public List<ApplicationSummary> fetchApplicationSummaries(final String serverUrl,
                                                            final String username,
                                                            final String password) throws IOException
  {
    log.info("Fetching application summaries");

    ClientFactory clientFactory = ComponentHelper.requireComponent(project, ClientFactory.class);
    // A new client is built on every fetch with the given credentials, not the stored ones, so
    // callers can test unsaved values.
    Client client = clientFactory.create(username, password);
    UrlBuilder url = new UrlBuilder()
        .baseUrl(serverUrl)
        .path("rest/integration/applications")
        .parameter("goal", "EVALUATE_COMPONENT");
    return client.get(url.build(), ApplicationSummaryList.class)
        .getApplicationSummaries();
  }

  //
  // PersistentStateComponent
  //

  @Nullable
  @Override
  public Configuration getState() {
    // Returns the live object; the password is left out by its transient marking.
    return configuration;
  }

  @Override
  public void loadState(final Configuration state) {
    configuration = XmlSerializerUtil.createCopy(state);
    // Sets the password directly on the new copy, because the serialized state never carries it.
    configuration.password = readPassword();
    log.info("Loaded: {}", configuration);
  }

  @Override
  public void dispose() {
    // After dispose, getConfiguration and isConfigured would dereference null, so the component
    // must not be used again.
    configuration = null;
    applicationSummaries = null;
  }

  //
  // Support
  //

  public static ProjectSettings of(final Project project) {
    return ComponentHelper.requireComponent(project, ProjectSettings.class);
  }
}
