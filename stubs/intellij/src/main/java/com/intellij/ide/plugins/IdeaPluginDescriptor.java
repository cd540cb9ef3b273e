// Stand-in for the IntelliJ platform's IdeaPluginDescriptor: what a loaded plug-in declares.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

public interface IdeaPluginDescriptor {
  PluginId getPluginId();

  String getName();

  String getVersion();

  boolean isEnabled();

  ClassLoader getPluginClassLoader();
}
