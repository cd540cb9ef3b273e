// Stand-in for the IntelliJ platform's ExtensionPointName: the extensions registered for a named extension point.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;

import java.util.List;

public final class ExtensionPointName<T> {
  private final String name;

  public ExtensionPointName(String name) {
    this.name = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  public String getName() {
    return name;
  }

  public List<T> getExtensionList() {
    return PluginManagerCore.getExtensionInstances(name);
  }
}
