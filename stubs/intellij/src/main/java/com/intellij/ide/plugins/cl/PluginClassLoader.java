// Stand-in for the IntelliJ platform's PluginClassLoader: a class loader that knows its plug-in (the stand-in loads plug-ins with the application's loader).
package com.intellij.ide.plugins.cl;

import com.intellij.openapi.extensions.PluginId;

public class PluginClassLoader extends ClassLoader {
  private final PluginId pluginId;

  public PluginClassLoader(ClassLoader parent, PluginId pluginId) {
    super(parent);
    this.pluginId = pluginId;
  }

  public PluginId getPluginId() {
    return pluginId;
  }
}
