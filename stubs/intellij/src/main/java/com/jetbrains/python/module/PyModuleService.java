// Stand-in for the Python plug-in's PyModuleService: a module's Python SDK as the IDE stores it (the module's .iml, else the project's .idea/misc.xml), its home from the SDK table (options/jdk.table.xml), else the python3 on the PATH.
package com.jetbrains.python.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PyModuleService {
  private static final Logger log = LoggerFactory.getLogger(PyModuleService.class);
  private static final PyModuleService INSTANCE = new PyModuleService();
  private static final String PYTHON_SDK = "Python SDK";

  public static PyModuleService getInstance() {
    return INSTANCE;
  }

  public Sdk findPythonSdk(Module module) {
    Path iml = ((ModuleImpl) module).getRoot().resolve(module.getName() + ".iml");
    Element entry = find(elements(iml, "orderEntry"), "type", "jdk");
    String name = entry != null ? entry.getAttribute("jdkName") : null;
    String type = entry != null ? entry.getAttribute("jdkType") : null;
    if (entry == null) {
      Element root = find(elements(Path.of(module.getProject().getBasePath(), ".idea", "misc.xml"), "component"), "name", "ProjectRootManager");
      name = root != null ? root.getAttribute("project-jdk-name") : null;
      type = root != null ? root.getAttribute("project-jdk-type") : null;
    }
    if (!PYTHON_SDK.equals(type)) {
      return null;
    }
    String home = null;
    Path table = ((ApplicationImpl) ApplicationManager.getApplication()).getConfigDir().resolve("options/jdk.table.xml");
    for (Element jdk : elements(table, "jdk")) {
      if (name.equals(value(jdk, "name")) && PYTHON_SDK.equals(value(jdk, "type"))) {
        home = value(jdk, "homePath");
      }
    }
    // When the SDK table gives no home for the name, the first executable python3 on the PATH is
    // used, so the module still gets an SDK; the platform looks only at the SDKs configured in the
    // IDE.
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      if (home == null && new File(dir, "python3").canExecute()) {
        home = new File(dir, "python3").getPath();
      }
    }
    return home == null ? null : sdk(name, home);
  }

  private static Sdk sdk(String name, String home) {
    return new Sdk() {
      public String getName() {
        return name;
      }

      public SdkTypeId getSdkType() {
        return () -> PYTHON_SDK;
      }

      public String getHomePath() {
        return home;
      }

      public String toString() {
        return name + " (" + home + ")";
      }
    };
  }

  private static List<Element> elements(Path file, String tag) {
    List<Element> result = new ArrayList<>();
    if (Files.isRegularFile(file)) {
      try {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
          result.add((Element) nodes.item(i));
        }
      }
      catch (Exception e) {
        log.warn("Cannot read {}", file, e);
      }
    }
    return result;
  }

  private static Element find(List<Element> elements, String attribute, String value) {
    return elements.stream().filter(e -> value.equals(e.getAttribute(attribute))).findFirst().orElse(null);
  }

  /** The value attribute of an element's child, as the SDK table keeps name, type and homePath. */
  private static String value(Element element, String child) {
    NodeList nodes = element.getElementsByTagName(child);
    return nodes.getLength() > 0 ? ((Element) nodes.item(0)).getAttribute("value") : null;
  }
}
