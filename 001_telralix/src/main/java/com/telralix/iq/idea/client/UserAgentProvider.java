/*
 * Builds the User-Agent header once from the plugin version, Java version, operating system and
 * IDE build, then caches it. Dispose drops the cache so the next get rebuilds the string. The
 * plugin version comes from the IDE plugin registry by the fixed plugin id.
 */
package com.telralix.iq.idea.client;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationInfo;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.PluginId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provider of the client's {@code User-Agent} header.
 */
@Service
public final class UserAgentProvider
    implements Disposable
{
  private static final Logger log = LoggerFactory.getLogger(UserAgentProvider.class);

  public static final String PLUGIN_ID = "com.telralix.nexus-iq";

  private String userAgent;

  public static UserAgentProvider getInstance() {
    return ApplicationManager.getApplication().getService(UserAgentProvider.class);
  }

  public String get() {
    if (userAgent == null) {
      final String ideaVersion = ApplicationInfo.getInstance().getBuild().toString();
      final String pluginVersion = getPluginVersion();
      // The result has the shape "Nexus_IQ_IDEA/<plugin version> (Java <java.version>; <os.name>
      // <os.version>; IDEA <build>)", with each placeholder filled from the values gathered above.
      userAgent = String.format("%s/%s (Java %s; %s %s; IDEA %s)", "Nexus_IQ_IDEA", pluginVersion,
          System.getProperty("java.version"), System.getProperty("os.name"), System.getProperty("os.version"),
          ideaVersion);
      log.debug("User-Agent: {}", userAgent);
    }
    return userAgent;
  }

  public static String getPluginVersion() {
    PluginId pluginId = PluginId.getId(PLUGIN_ID);
    IdeaPluginDescriptor pluginDescriptor = PluginManagerCore.getPlugin(pluginId);
    // If no plugin is registered under the id, the literal "unknown" stands in the header in place
    // of the plugin version.
    return pluginDescriptor != null ? pluginDescriptor.getVersion() : "unknown";
  }

  @Override
  public void dispose() {
    userAgent = null;
  }
}
