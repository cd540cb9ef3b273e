/*
 * Application-level service reporting which language-support plugins are installed and enabled in
 * the IDE. The capability set is filled on the first hasCapability call by checking four plugin
 * IDs, each mapped to one PluginCapability. The set is then logged together with whether a dark
 * theme is active. The volatile initialized flag lets later calls skip the synchronized initialize
 * method, which sets the flag only after the set is complete.
 */
package com.telralix.iq.idea.util;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.ui.ColorUtil;
import com.intellij.util.ui.JBUI;

import java.util.LinkedHashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Service
public final  class PluginCapabilitiesProvider implements Disposable {

  private static final Logger log = LoggerFactory.getLogger(PluginCapabilitiesProvider.class);

  public static final String JAVA_PLUGIN_ID = "com.intellij.java";

  public static final String MAVEN_PLUGIN_ID = "org.jetbrains.idea.maven";

  /**
   * The JavaScript plugin stands for the NODEJS capability.
   */
  public static final String JAVASCRIPT_PLUGIN_ID = "JavaScript";

  public static final String PYTHON_PLUGIN_ID = "PythonCore";

  public enum PluginCapability {
    JAVA, MAVEN, NODEJS, PYTHON
  }

  /**
   * Insertion order keeps the logged capability list as JAVA, MAVEN, NODEJS, PYTHON.
   */
  private Set<PluginCapability> capabilities;

  /**
   * Written last in initialize, so a thread that reads true also sees the filled set.
   */
  private volatile boolean initialized = false;

  public static PluginCapabilitiesProvider getInstance() {
    return ApplicationManager.getApplication().getService(PluginCapabilitiesProvider.class);
  }

  private synchronized void initialize() {
    // A second caller that waited for the lock finds the set already built.
    if (initialized) {
      return;
    }
    capabilities = new LinkedHashSet<>();
    addCapabilityIfExists(JAVA_PLUGIN_ID, PluginCapability.JAVA);
    addCapabilityIfExists(MAVEN_PLUGIN_ID, PluginCapability.MAVEN);
    addCapabilityIfExists(JAVASCRIPT_PLUGIN_ID, PluginCapability.NODEJS);
    addCapabilityIfExists(PYTHON_PLUGIN_ID, PluginCapability.PYTHON);
    log.info("Nexus IQ for IDEA Plugin Capabilities: {}", capabilities);
    log.info("Dark theme in use: {}", isDarkThemeInUse());
    initialized = true;
  }

  public boolean hasCapability(PluginCapability pluginCapability) {
    if(!initialized) {
      initialize();
    }

    return capabilities.contains(pluginCapability);
  }

  /**
   * Judges the theme by whether the tree background colour is dark.
   */
  public boolean isDarkThemeInUse() {
    return ColorUtil.isDark(JBUI.CurrentTheme.Tree.BACKGROUND);
  }

  /**
   * A plugin counts only if it is both installed and enabled. A disabled plugin adds nothing.
   */
  private void addCapabilityIfExists(String pluginIdString, PluginCapability pluginCapability) {
    PluginId pluginId = PluginId.getId(pluginIdString);
    IdeaPluginDescriptor pluginDescriptor = PluginManagerCore.getPlugin(pluginId);
    if (pluginDescriptor != null && pluginDescriptor.isEnabled()) {
      capabilities.add(pluginCapability);
    }
  }

  @Override
  public void dispose() {
    capabilities = null;
  }
}
