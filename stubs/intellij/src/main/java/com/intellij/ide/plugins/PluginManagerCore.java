// Stand-in for the IntelliJ platform's PluginManagerCore: loads every META-INF/plugin.xml on the class path and keeps their registrations.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PluginManagerCore {
  private static final Logger log = LoggerFactory.getLogger(PluginManagerCore.class);

  /** The platform and the parts of it the stand-in provides, as plug-in ids. */
  public static final List<String> BUNDLED = List.of("com.intellij", "com.intellij.modules.platform",
      "com.intellij.modules.lang", "com.intellij.java", "org.jetbrains.idea.maven", "JavaScript", "NodeJS",
      "com.intellij.modules.json", "com.intellij.modules.python", "PythonCore", "Pythonid");

  private static final String[] CLASS_ATTRIBUTES = {"implementation", "implementationClass", "instance",
      "handlerClass", "factoryClass", "provider"};

  private static volatile List<IdeaPluginDescriptorImpl> plugins = List.of();
  private static final Map<String, List<?>> extensionInstances = new ConcurrentHashMap<>();

  private PluginManagerCore() {
  }

  /** Reads the descriptors the class loader finds; the plug-ins it names replace those loaded before. */
  public static synchronized List<IdeaPluginDescriptorImpl> loadPlugins(ClassLoader classLoader) {
    Set<String> available = new LinkedHashSet<>(BUNDLED);
    List<IdeaPluginDescriptorImpl> loaded = new ArrayList<>();
    for (String id : BUNDLED) {
      loaded.add(new IdeaPluginDescriptorImpl(id, classLoader));
    }
    try {
      for (URL url : Collections.list(classLoader.getResources("META-INF/plugin.xml"))) {
        IdeaPluginDescriptorImpl plugin = new IdeaPluginDescriptorImpl(url, classLoader, available);
        log.info("Loaded plug-in {} from {}", plugin, url);
        loaded.add(plugin);
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read plug-in descriptors", e);
    }
    plugins = List.copyOf(loaded);
    extensionInstances.clear();
    return plugins;
  }

  public static List<IdeaPluginDescriptorImpl> getLoadedPlugins() {
    return plugins;
  }

  public static IdeaPluginDescriptor getPlugin(PluginId id) {
    for (IdeaPluginDescriptorImpl plugin : plugins) {
      if (plugin.getPluginId() == id) {
        return plugin;
      }
    }
    return null;
  }

  /** The extensions of a qualified extension point, in load order. */
  public static List<IdeaPluginDescriptorImpl.Extension> getExtensions(String extensionPoint) {
    List<IdeaPluginDescriptorImpl.Extension> result = new ArrayList<>();
    for (IdeaPluginDescriptorImpl plugin : plugins) {
      for (IdeaPluginDescriptorImpl.Extension extension : plugin.extensions) {
        if (extension.extensionPoint().equals(extensionPoint)) {
          result.add(extension);
        }
      }
    }
    return result;
  }

  /** Service interface to implementation, for one of applicationService, projectService, moduleService. */
  public static Map<String, String> getServices(String kind) {
    Map<String, String> result = new LinkedHashMap<>();
    for (IdeaPluginDescriptorImpl.Extension extension : getExtensions("com.intellij." + kind)) {
      String implementation = extension.attribute("serviceImplementation");
      String serviceInterface = extension.attribute("serviceInterface");
      if (loadClass(extension, implementation) != null) {
        result.put(serviceInterface != null ? serviceInterface : implementation, implementation);
      }
    }
    return result;
  }

  /** The class an extension names, or null (with a log line) when it is not on the class path. */
  public static Class<?> loadClass(IdeaPluginDescriptorImpl.Extension extension, String className) {
    if (className == null) {
      return null;
    }
    try {
      return Class.forName(className, false, extension.plugin().getPluginClassLoader());
    }
    catch (ClassNotFoundException | LinkageError e) {
      log.info("Skipped {} of {}: class {} is not loadable", extension.extensionPoint(), extension.plugin().getPluginId(), className);
      return null;
    }
  }

  /** The class an extension element names in its usual attribute. */
  public static String className(IdeaPluginDescriptorImpl.Extension extension) {
    for (String attribute : CLASS_ATTRIBUTES) {
      if (extension.attribute(attribute) != null) {
        return extension.attribute(attribute);
      }
    }
    return null;
  }

  /** One instance per loadable extension of the extension point, created on first request. */
  @SuppressWarnings("unchecked")
  public static <T> List<T> getExtensionInstances(String extensionPoint) {
    return (List<T>) extensionInstances.computeIfAbsent(extensionPoint, ep -> {
      List<Object> result = new ArrayList<>();
      for (IdeaPluginDescriptorImpl.Extension extension : getExtensions(ep)) {
        Class<?> type = loadClass(extension, className(extension));
        if (type != null) {
          try {
            var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            result.add(constructor.newInstance());
          }
          catch (ReflectiveOperationException e) {
            log.warn("Cannot create extension {} of {}", type.getName(), ep, e);
          }
        }
      }
      return List.copyOf(result);
    });
  }
}
