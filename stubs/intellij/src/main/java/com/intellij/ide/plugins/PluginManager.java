// Stand-in for the IntelliJ platform's PluginManager: looks up loaded plug-ins.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public final class PluginManager {
  private PluginManager() {
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    return PluginManagerCore.getPlugin(id);
  }
}
