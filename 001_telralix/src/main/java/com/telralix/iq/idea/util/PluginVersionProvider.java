/*
 * Reads the version of the plugin that loaded this class, by taking the plugin id from its class
 * loader and looking up that plugin's descriptor.
 */
package com.telralix.iq.idea.util;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.intellij.openapi.extensions.PluginId;

/**
 * Provides plugin versions.
 *
 */
@VisibleForTesting
public class PluginVersionProvider
    extends ApplicationComponentSupport
{
  public String get() {
    // The cast throws ClassCastException when this class was loaded by any non-plugin class
    // loader.
    PluginClassLoader classLoader = (PluginClassLoader) getClass().getClassLoader();
    PluginId pluginId = classLoader.getPluginId();
    @SuppressWarnings("deprecation")
    IdeaPluginDescriptor pluginDescriptor = PluginManager.getPlugin(pluginId);
    assert pluginDescriptor != null;
    return pluginDescriptor.getVersion();
  }
}
