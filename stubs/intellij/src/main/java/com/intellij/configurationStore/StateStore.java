// Stand-in for the IntelliJ platform's state storage: @State components kept as <component name=...><option name= value=/></component> in XML files.
package com.intellij.configurationStore;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.util.xmlb.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StateStore {
  private static final Logger log = LoggerFactory.getLogger(StateStore.class);

  private final String rootTag;
  private final Path defaultFile;
  private final Map<String, Path> macros;

  /**
   * @param rootTag    root element of the files (application, project, module)
   * @param defaultFile the file for storages naming no file (and for the module file)
   * @param macros     storage path macros ($PROJECT_CONFIG_DIR$ ...) and the directory each stands for
   */
  public StateStore(String rootTag, Path defaultFile, Map<String, Path> macros) {
    this.rootTag = rootTag;
    this.defaultFile = defaultFile;
    this.macros = macros;
  }

  public Path fileOf(State state) {
    Storage chosen = null;
    for (Storage storage : state.storages()) {
      if (chosen == null || storage.scheme() == StorageScheme.DIRECTORY_BASED) {
        chosen = storage;
      }
    }
    String spec = chosen == null ? "" : chosen.value().isEmpty() ? chosen.file() : chosen.value();
    for (Map.Entry<String, Path> macro : macros.entrySet()) {
      if (spec.startsWith(macro.getKey())) {
        String rest = spec.substring(macro.getKey().length()).replaceFirst("^/", "");
        return rest.isEmpty() ? defaultFile : macro.getValue().resolve(rest);
      }
    }
    return spec.isEmpty() || spec.startsWith("$") ? defaultFile : defaultFile.resolveSibling(spec);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public void load(PersistentStateComponent component) {
    State state = component.getClass().getAnnotation(State.class);
    if (state == null) {
      return;
    }
    Path file = fileOf(state);
    Element element = findComponent(read(file), state.name());
    // When the file holds no such component this stub returns without calling the component's
    // noStateLoaded, which the platform calls in that case.
    if (element == null) {
      return;
    }
    try {
      // The state class comes from getState's declared return type, while the platform reads the
      // type argument the component gives PersistentStateComponent.
      Class<?> stateClass = component.getClass().getMethod("getState").getReturnType();
      component.loadState(XmlSerializer.deserialize(element, stateClass));
    }
    catch (ReflectiveOperationException e) {
      log.warn("Cannot load {} from {}", state.name(), file, e);
    }
  }

  public void save(PersistentStateComponent<?> component) {
    State state = component.getClass().getAnnotation(State.class);
    Object value = state == null ? null : component.getState();
    if (value == null) {
      return;
    }
    Path file = fileOf(state);
    try {
      Document document = read(file);
      if (document == null) {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(document.createElement(rootTag));
      }
      Element old = findComponent(document, state.name());
      Element element = document.createElement("component");
      element.setAttribute("name", state.name());
      XmlSerializer.serializeInto(value, element);
      if (old != null) {
        old.getParentNode().replaceChild(element, old);
      }
      else {
        document.getDocumentElement().appendChild(element);
      }
      Files.createDirectories(file.getParent());
      try (OutputStream out = Files.newOutputStream(file)) {
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(out));
      }
    }
    catch (Exception e) {
      log.warn("Cannot save {} to {}", state.name(), file, e);
    }
  }

  private static Document read(Path file) {
    if (!Files.isRegularFile(file)) {
      return null;
    }
    try (InputStream in = Files.newInputStream(file)) {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      removeBlankText(document.getDocumentElement());
      return document;
    }
    catch (Exception e) {
      log.warn("Cannot read {}", file, e);
      return null;
    }
  }

  private static void removeBlankText(Node node) {
    NodeList kids = node.getChildNodes();
    for (int i = kids.getLength() - 1; i >= 0; i--) {
      Node kid = kids.item(i);
      if (kid.getNodeType() == Node.TEXT_NODE && kid.getTextContent().isBlank()) {
        node.removeChild(kid);
      }
      else {
        removeBlankText(kid);
      }
    }
  }

  private static Element findComponent(Document document, String name) {
    if (document == null) {
      return null;
    }
    NodeList components = document.getDocumentElement().getElementsByTagName("component");
    for (int i = 0; i < components.getLength(); i++) {
      Element element = (Element) components.item(i);
      if (name.equals(element.getAttribute("name"))) {
        return element;
      }
    }
    return null;
  }
}
