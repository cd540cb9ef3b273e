// Stand-in for the IntelliJ platform's plug-in descriptor: META-INF/plugin.xml and the config files of its optional dependencies, read with the JDK's DOM parser.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IdeaPluginDescriptorImpl implements IdeaPluginDescriptor {
  private static final Logger log = LoggerFactory.getLogger(IdeaPluginDescriptorImpl.class);

  /** One extension element: its qualified extension point name and its XML. */
  public record Extension(String extensionPoint, Element element, IdeaPluginDescriptorImpl plugin) {
    public String attribute(String name) {
      return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
  }

  private final PluginId id;
  private final String name;
  private final String version;
  private final ClassLoader classLoader;
  private final String resourceBundle;
  final List<Extension> extensions = new ArrayList<>();
  final List<Element> actions = new ArrayList<>();

  /** A plug-in the stand-in itself provides (platform parts). */
  IdeaPluginDescriptorImpl(String id, ClassLoader classLoader) {
    this.id = PluginId.getId(id);
    this.name = id;
    // Platform parts report the idea.build system property, or 243.0 when it is unset, rather than
    // the running IDE's build.
    this.version = System.getProperty("idea.build", "243.0");
    this.classLoader = classLoader;
    this.resourceBundle = null;
  }

  IdeaPluginDescriptorImpl(URL url, ClassLoader classLoader, Set<String> available) throws Exception {
    Element root = parse(url);
    this.classLoader = classLoader;
    this.id = PluginId.getId(text(root, "id", text(root, "name", url.toString())));
    this.name = text(root, "name", id.getIdString());
    this.version = text(root, "version", "");
    this.resourceBundle = text(root, "resource-bundle", null);
    read(root, url, available);
  }

  private void read(Element root, URL url, Set<String> available) throws Exception {
    for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (!(node instanceof Element)) {
        continue;
      }
      Element element = (Element) node;
      switch (element.getTagName()) {
        case "depends" -> {
          String configFile = element.getAttribute("config-file");
          String dependency = element.getTextContent().trim();
          // The optional attribute is not checked, and a missing dependency never disables the
          // plug-in as it would on the platform; only its config file is skipped.
          if (!configFile.isEmpty() && available.contains(dependency)) {
            URL config = new URL(url, configFile);
            read(parse(config), config, available);
          }
          else if (!configFile.isEmpty()) {
            log.info("{}: {} not available, {} not loaded", id, dependency, configFile);
          }
        }
        case "extensionPoints" -> {
          // extension points need no declaration here: extensions are looked up by their qualified name
        }
        case "extensions" -> {
          String namespace = element.getAttribute("defaultExtensionNs");
          for (Node e = element.getFirstChild(); e != null; e = e.getNextSibling()) {
            if (e instanceof Element) {
              extensions.add(new Extension(namespace + "." + ((Element) e).getTagName(), (Element) e, this));
            }
          }
        }
        case "actions" -> {
          for (Node e = element.getFirstChild(); e != null; e = e.getNextSibling()) {
            if (e instanceof Element) {
              actions.add((Element) e);
            }
          }
        }
        // Other tags, such as applicationListeners or projectListeners, are ignored here though
        // the platform acts on them.
        default -> {
        }
      }
    }
  }

  private static Element parse(URL url) throws Exception {
    try (InputStream in = url.openStream()) {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
  }

  private static String text(Element root, String tag, String fallback) {
    for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && ((Element) node).getTagName().equals(tag)) {
        return node.getTextContent().trim();
      }
    }
    return fallback;
  }

  public List<Element> getActionElements() {
    return actions;
  }

  public String getResourceBundleBaseName() {
    return resourceBundle;
  }

  @Override
  public PluginId getPluginId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getVersion() {
    return version;
  }

  /**
   * Always true: this stub does not track disabled plug-ins.
   */
  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public ClassLoader getPluginClassLoader() {
    return classLoader;
  }

  @Override
  public String toString() {
    return id + " " + version;
  }
}
