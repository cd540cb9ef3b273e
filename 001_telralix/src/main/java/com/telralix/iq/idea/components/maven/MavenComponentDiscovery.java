/*
 * Collects the components of a Maven module from its IntelliJ library order entries. Each entry's
 * library name is matched against a breadth-first map built from the Maven dependency tree. A
 * Maven library with exactly one class root becomes a MavenComponent, and one with no root becomes
 * an unresolved MavenComponent keyed by the library name. Any other library, and a Maven library
 * with several roots, gives plain Components, one per class file. Every component is then stamped
 * with its entry, module, application id and scope.
 */
package com.telralix.iq.idea.components.maven;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentDiscovery;
import com.telralix.iq.idea.components.DefaultComponentDiscovery;
import com.telralix.iq.idea.config.ModuleSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MavenComponentDiscovery 
  extends ComponentDiscovery
{
  private static final Logger log = LoggerFactory.getLogger(MavenComponentDiscovery.class);

  /**
   * This field is package-private and not final, so code in the same package can swap in another
   * utility.
   */
  MavenModuleUtility mavenModuleUtility = new MavenModuleUtility();

  public MavenComponentDiscovery() {
  }

  @Override
  public boolean accept(final Module module) {
    return mavenModuleUtility.isMaven(module);
  }

  @Override
  public List<Component> discover(final Module module) {
    log.info("  Performing Maven component discovery for module {}", module.getName());

    List<Component> components = new LinkedList<>();

    MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(module.getProject());
    // A module that Maven does not manage gives an empty list, not null.
    if (!mavenProjectsManager.isMavenizedModule(module)) {
      return components;
    }

    @Nullable MavenProject mavenProject = mavenProjectsManager.findProject(module);
    // The map is empty when no Maven project is found, so each later lookup yields a null node and
    // the component carries no coordinates.
    Map<String, MavenArtifactNode> libraryDependencies = libraryDependencyMapping(mavenProject);

    String applicationId = ModuleSettings.getInstance(module).getApplicationId();
    // Without an application id in the module settings, nothing is reported for the module.
    if (applicationId == null) {
      return components;
    }

    OrderEntry[] orderEntries = ModuleRootManager.getInstance(module).getOrderEntries();
    for (OrderEntry entry : orderEntries) {

      if (entry instanceof LibraryOrderEntry) {
        LibraryOrderEntry libraryEntry = (LibraryOrderEntry) entry;
        @Nullable Library library = libraryEntry.getLibrary();
        if (library == null) {
          log.debug("Skipping library-entry with missing library: {}", libraryEntry);
          continue;
        }

        if (MavenArtifact.isMavenLibrary(libraryEntry.getLibraryName())) {
          VirtualFile[] files = library.getFiles(OrderRootType.CLASSES);
          MavenArtifactNode artifactNode = libraryDependencies.get(libraryEntry.getLibraryName());

          // The single class root is taken as the artifact's jar.
          if (files.length == 1) {

            MavenComponent component = new MavenComponent(files[0], mavenProject, artifactNode);
            components.add(enhanceComponent(component, libraryEntry, module, applicationId));
          }
          else if (files.length == 0) {
            log.debug("Possible quarantined library: {}", libraryEntry.getLibraryName());

            MavenComponent component = new MavenComponent(libraryEntry.getLibraryName(), mavenProject, artifactNode);
            components.add(enhanceComponent(component, libraryEntry, module, applicationId));
          } else {
            log.debug("Expected Maven library entry: {} to contain 1 file reference; found: {}",
                      libraryEntry.getLibraryName(), files.length);
            for (VirtualFile file : files) {
              Component component = new Component(file);
              components.add(enhanceComponent(component, libraryEntry, module, applicationId));
            }
          }
        } else {

          for (VirtualFile file : library.getFiles(OrderRootType.CLASSES)) {
            Component component = new Component(file);
            components.add(enhanceComponent(component, libraryEntry, module, applicationId));
          }
        }
      }
    }
    return components;
  }

  /**
   * This mutates the given component and returns the same instance, so the call can sit inside
   * add.
   */
  private Component enhanceComponent(final Component component, LibraryOrderEntry libraryEntry,
                                     final Module module, final String applicationId)
  {
    component.setLibraryEntry(libraryEntry);
    component.setModule(module);
    component.setApplicationId(applicationId);
    component.setScope(DefaultComponentDiscovery.fromDependencyScope(libraryEntry.getScope()));
    
    return component;
  }

  private Map<String, MavenArtifactNode> libraryDependencyMapping(@Nullable final MavenProject mavenProject) {
    Map<String, MavenArtifactNode> result = new HashMap<>();
    if (mavenProject != null) {
      flatten(result, mavenProject.getDependencyTree());
    }
    return result;
  }

  private void flatten(final Map<String, MavenArtifactNode> result, final List<MavenArtifactNode> nodes) {
    List<MavenArtifactNode> children = new ArrayList<>();
    for (MavenArtifactNode node : nodes) {
      // Keys are library names, to match getLibraryName on order entries. With putIfAbsent, the
      // first node met in this level-by-level walk wins, so the nearest node wins.
      result.putIfAbsent(node.getArtifact().getLibraryName(), node);
      children.addAll(node.getDependencies());
    }
    // Each recursive call handles one depth of the tree and stops at the first depth whose nodes
    // have no dependencies.
    if (!children.isEmpty()) {
      flatten(result, children);
    }
  }

}
