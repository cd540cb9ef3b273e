// Stand-in for the IntelliJ IDE's launcher: loads the plug-ins on the class path, opens a folder as a project and shows it in a window; tests open projects through the same calls.
package com.intellij.idea;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.impl.LibraryOrderEntryImpl;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.impl.IdeFrameImpl;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.idea.maven.project.MavenProjectReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Main {
  private static final Logger log = LoggerFactory.getLogger(Main.class);

  /** System property naming the directory of application settings (options/*.xml) and passwords. */
  public static final String CONFIG_PATH = "idea.config.path";

  private Main() {
  }

  /** Opens the folder given as argument (default: the working directory) in a project window. */
  public static void main(String[] args) throws Exception {
    Project project = openProject(Path.of(args.length > 0 ? args[0] : "."));
    SwingUtilities.invokeAndWait(() -> IdeFrameImpl.show(project));
  }

  /**
   * Starts the application unless one runs: reads the plug-ins on the class path and keeps its
   * settings in the directory the idea.config.path property names (default ~/.idea-stand-in).
   */
  public static synchronized Application startApplication() {
    Application application = ApplicationManager.getApplication();
    if (application == null) {
      Path configDir = Path.of(System.getProperty(CONFIG_PATH, System.getProperty("user.home") + "/.idea-stand-in"));
      PluginManagerCore.loadPlugins(Main.class.getClassLoader());
      application = new ApplicationImpl(PluginManagerCore.getServices("applicationService"), configDir);
      ApplicationManager.setApplication(application);
      log.info("Application started, settings in {}", configDir);
    }
    return application;
  }

  /** Saves and ends the application (and its projects), so that the next start reads plug-ins and settings anew. */
  public static synchronized void stopApplication() {
    Application application = ApplicationManager.getApplication();
    if (application != null) {
      for (Project project : ProjectManager.getInstance().getOpenProjects()) {
        closeProject(project);
      }
      application.saveAll();
      Disposer.dispose(application);
      ApplicationManager.setApplication(null);
    }
  }

  /**
   * Opens a folder as a project: its modules are the folder and the Maven modules its pom.xml lists, with
   * their libraries (from .iml files and pom.xml);
   * the project's tool windows are registered (their contents are made when first shown).
   */
  public static Project openProject(Path folder) {
    Application application = startApplication();
    Map<String, String> projectServices = new LinkedHashMap<>();
    projectServices.put(FileEditorManager.class.getName(), FileEditorManagerImpl.class.getName());
    projectServices.putAll(PluginManagerCore.getServices("projectService"));
    ProjectImpl project = new ProjectImpl(projectServices, folder);
    Disposer.register(application, project);
    Map<String, String> moduleServices = PluginManagerCore.getServices("moduleService");
    addModules(project, project.getName(), Path.of(project.getBasePath()), moduleServices);
    ProjectManager.getInstance().projectOpened(project);
    ToolWindowManager.getInstance(project).registerToolWindows();
    log.info("Opened {} with modules {}", project, project.getModuleList());
    return project;
  }

  private static void addModules(ProjectImpl project, String name, Path root, Map<String, String> services) {
    ModuleImpl module = new ModuleImpl(new HashMap<>(services), name, project, root);
    project.addModule(module);
    LibraryOrderEntryImpl.readModuleLibraries(module);
    Path pom = root.resolve("pom.xml");
    if (!Files.isRegularFile(pom)) {
      return;
    }
    MavenProjectReader.read(module, pom);
    try (InputStream in = Files.newInputStream(pom)) {
      Element model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      NodeList modules = model.getElementsByTagName("module");
      for (int i = 0; i < modules.getLength(); i++) {
        Path moduleRoot = root.resolve(modules.item(i).getTextContent().trim()).normalize();
        if (Files.isDirectory(moduleRoot)) {
          addModules(project, moduleRoot.getFileName().toString(), moduleRoot, services);
        }
      }
    }
    catch (Exception e) {
      log.warn("Cannot read the modules of {}", pom, e);
    }
  }

  /** Saves the project's state and closes it. */
  public static void closeProject(Project project) {
    project.save();
    Disposer.dispose(project);
  }
}
