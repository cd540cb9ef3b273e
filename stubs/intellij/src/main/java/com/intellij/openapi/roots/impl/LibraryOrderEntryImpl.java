// Stand-in for the IntelliJ platform's library order entries: a module's libraries as the IDE stores them (<module>.iml, .idea/libraries/*.xml).
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LibraryOrderEntryImpl implements LibraryOrderEntry {
  private final Module module;
  private final Library library;
  private final String name;
  private final DependencyScope scope;

  public LibraryOrderEntryImpl(Module module, Library library, String name, DependencyScope scope) {
    this.module = module;
    this.library = library;
    this.name = name;
    this.scope = scope;
  }

  /** A library of the given name whose class roots are the given files (those that exist). */
  public static Library library(String name, List<Path> classRoots) {
    List<VirtualFile> files = classRoots.stream().map(LocalFileSystem.getInstance()::findFileByNioFile)
        .filter(Objects::nonNull).toList();
    return new Library() {
      @Override
      public String getName() {
        return name;
      }

      @Override
      public VirtualFile[] getFiles(OrderRootType rootType) {
        // Only class roots are returned in this stub, and SOURCES or any other root type gives an
        // empty array; a platform library returns its configured roots of the asked type.
        return rootType == OrderRootType.CLASSES ? files.toArray(new VirtualFile[0]) : new VirtualFile[0];
      }
    };
  }

  /** Adds the library entries of the module's .iml; project-level ones are defined in .idea/libraries. */
  public static void readModuleLibraries(ModuleImpl module) {
    Path iml = module.getRoot().resolve(module.getName() + ".iml");
    if (!Files.isRegularFile(iml)) {
      return;
    }
    Path projectDir = Path.of(module.getProject().getBasePath());
    // Only these four macros are expanded in library root URLs in this stub; the IDE also expands
    // other path macros, including user-defined ones.
    Map<String, String> macros = Map.of("$PROJECT_DIR$", projectDir.toString(), "$MODULE_DIR$", module.getRoot().toString(),
        "$USER_HOME$", System.getProperty("user.home"), "$MAVEN_REPOSITORY$", localRepository().toString());
    try {
      Map<String, Element> projectLibraries = new HashMap<>();
      Path librariesDir = projectDir.resolve(".idea/libraries");
      if (Files.isDirectory(librariesDir)) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(librariesDir, "*.xml")) {
          for (Path file : files) {
            for (Element library : elements(parse(file), "library")) {
              projectLibraries.put(library.getAttribute("name"), library);
            }
          }
        }
      }
      for (Element entry : elements(parse(iml), "orderEntry")) {
        String type = entry.getAttribute("type");
        Element library = type.equals("module-library") ? elements(entry, "library").stream().findFirst().orElse(null)
            : type.equals("library") ? projectLibraries.get(entry.getAttribute("name")) : null;
        if (type.equals("library") || library != null) {
          String name = library != null ? library.getAttribute("name") : entry.getAttribute("name");
          String scope = entry.getAttribute("scope");
          module.getRootManager().addOrderEntry(new LibraryOrderEntryImpl(module,
              library == null ? null : library(name, classRoots(library, macros)), name,
              scope.isEmpty() ? DependencyScope.COMPILE : DependencyScope.valueOf(scope)));
        }
      }
    }
    catch (Exception e) {
      LoggerFactory.getLogger(LibraryOrderEntryImpl.class).warn("Cannot read the libraries of {}", iml, e);
    }
  }

  /** The local Maven repository: the maven.repo.local property, else ~/.m2/repository. */
  public static Path localRepository() {
    return Path.of(System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"));
  }

  private static List<Path> classRoots(Element library, Map<String, String> macros) {
    List<Path> roots = new ArrayList<>();
    for (Element classes : elements(library, "CLASSES")) {
      for (Element root : elements(classes, "root")) {
        String url = root.getAttribute("url").replaceFirst("^(jar|file)://", "").replaceFirst("!/$", "");
        for (Map.Entry<String, String> macro : macros.entrySet()) {
          url = url.replace(macro.getKey(), macro.getValue());
        }
        roots.add(Path.of(url.replace('/', File.separatorChar)));
      }
    }
    return roots;
  }

  private static Element parse(Path file) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
  }

  private static List<Element> elements(Element parent, String tag) {
    NodeList list = parent.getElementsByTagName(tag);
    List<Element> result = new ArrayList<>();
    for (int i = 0; i < list.getLength(); i++) {
      result.add((Element) list.item(i));
    }
    return result;
  }

  @Override
  public Library getLibrary() {
    return library;
  }

  @Override
  public String getLibraryName() {
    return name;
  }

  @Override
  public DependencyScope getScope() {
    return scope;
  }

  @Override
  public String getPresentableName() {
    return name;
  }

  @Override
  public Module getOwnerModule() {
    return module;
  }

  @Override
  public String toString() {
    return "Library " + name + " (" + scope + ")";
  }
}
