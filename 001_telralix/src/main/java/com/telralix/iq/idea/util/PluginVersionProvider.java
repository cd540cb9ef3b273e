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
    // The cast holds only when this class was loaded by a plugin class loader. Otherwise it throws
    // ClassCastException.
    PluginClassLoader cl = (PluginClassLoader) getClass().getClassLoader();
    PluginId pid = cl.getPluginId();
    @SuppressWarnings("deprecation")
    IdeaPluginDescriptor pd = PluginManager.getPlugin(pid);
    // Checked only with assertions enabled. Without them, a missing descriptor fails with
    // NullPointerException on the next line.
    assert pd != null;
    return pd.getVersion();
  }
}
