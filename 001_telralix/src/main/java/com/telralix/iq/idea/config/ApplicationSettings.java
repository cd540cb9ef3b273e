/*
 * Holds the IDE-wide server connection settings. The platform persists the URL, PKI flag and
 * username as XML through getState and loadState, while the password is kept out of that file and
 * held in the IDE password safe. setConfiguration swaps in a whole object and writes its password
 * to the safe. getStateWithPassword pulls the password back on demand, so getState alone may carry
 * an empty password.
 */
package com.telralix.iq.idea.config;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.ide.passwordSafe.PasswordSafeException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application settings.
 *
 */
@State(name = "NexusIQ.ApplicationSettings", storages = {@Storage(file = "$APP_CONFIG$/nexus-iq-app.xml")})

public class ApplicationSettings
    implements PersistentStateComponent<ApplicationSettings.Configuration>
{
  public static final String PASSWORD_KEY = "NexusIQ.Password";

  private final Logger log = LoggerFactory.getLogger(ApplicationSettings.class);

  private Configuration configuration;

  public ApplicationSettings() {
    configuration = new Configuration();
  }

  public static ApplicationSettings getInstance() {
    return ApplicationManager.getApplication().getService(ApplicationSettings.class);
  }

  /**
   * The configured IQ server URL ("" while none is set).
   */
  @Nullable
  public static String getIqServerUrl() {
    return getInstance().getState().getIqServerUrl();
  }

  @Nonnull
  public Configuration getState() {
    return configuration;
  }

  @Nonnull
  public Configuration getStateWithPassword() {
    // The safe is read only for a configured username login with no password in memory yet, so a
    // password already held is never overwritten here.
    if (requiresReadPassword()) {
      configuration.setPassword(readPassword());
    }
    return configuration;
  }

  public void loadState(@Nullable final Configuration state) {
    if (state != null) {
      // Fields are copied into the existing object rather than replacing it, so references taken
      // earlier from getState see the restored values; a null state keeps the defaults.
      XmlSerializerUtil.copyBean(state, configuration);
    }
  }

  public boolean isConfigured() {
    // Configured means a non-empty URL plus either PKI or a non-empty username; the password plays
    // no part.
    return !configuration.getIqServerUrl().isEmpty() && (configuration.isPkiAuthentication || !configuration.getUsername().isEmpty());
  }

  private boolean requiresReadPassword() {
    return isConfigured() && !configuration.isPkiAuthentication() && configuration.getPassword().isEmpty();
  }

  /**
   * Set the configuration attached to current state.
   *
   * @param configuration to apply/persist
   */
  public void setConfiguration(Configuration configuration) {
    if (configuration.isPkiAuthentication()) {
      //clear out username and password from config for pki config
      configuration.setUsername(null);
      configuration.setPassword(null);
    }
    // The caller's object becomes the live settings as is, without a copy.
    this.configuration = configuration;
    // With PKI on, the password was just set to "", so "" is what gets written to the safe.
    storePassword(configuration.getPassword());
  }

  private void storePassword(final String password) {
    try {
      PasswordSafe.getInstance().storePassword(null, ApplicationSettings.class, PASSWORD_KEY, password);
    }
    catch (PasswordSafeException e) {
      log.error("Failed to store password", e);
    }
  }

  private String readPassword() {
    try {
      // A missing entry (null) and a read failure both give "", which getStateWithPassword treats
      // as no password.
      return Strings.nullToEmpty(PasswordSafe.getInstance().getPassword(null, ApplicationSettings.class, PASSWORD_KEY));
    }
    catch (PasswordSafeException e) {
      log.error("Failed to read password", e);
      return "";
    }
  }

  /**
   * Serializable/persistable configuration.
   */
  public static class Configuration
  {
    private String iqServerUrl = "";

    private boolean isPkiAuthentication = false;

    private String username = "";

    /**
     * Transient for the XML serializer, so the password stays only in memory and the password
     * safe.
     */
    @Transient
    private String password = "";

    public String getIqServerUrl() {
      return iqServerUrl;
    }

    public void setIqServerUrl(final String iqServer) {
      try {
        this.iqServerUrl = new URI(iqServer).toString();
      }
      catch (URISyntaxException e) {
        this.iqServerUrl = "";
      }
    }

    public boolean isPkiAuthentication() {
      return isPkiAuthentication;
    }

    public void setPkiAuthentication(boolean isPkiAuthentication) {
      this.isPkiAuthentication = isPkiAuthentication;
    }

    public String getUsername() {
      return username;
    }

    public void setUsername(@Nullable final String username) {
      this.username = Strings.nullToEmpty(username);
    }

    @Transient
    public String getPassword() {
      return password;
    }

    @Transient
    public void setPassword(@Nullable final String password) {
      this.password = Strings.nullToEmpty(password);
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
      // The password takes part in equality, so configurations differing only in password are
      // unequal.
      return Objects.equal(iqServerUrl, that.iqServerUrl)
          && Objects.equal(isPkiAuthentication, that.isPkiAuthentication)
          && Objects.equal(username, that.username)
          && Objects.equal(password, that.password);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(iqServerUrl, isPkiAuthentication, username, password);
    }
  }
}
