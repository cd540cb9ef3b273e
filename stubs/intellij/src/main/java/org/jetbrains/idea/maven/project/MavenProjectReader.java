// Stand-in for the Maven plug-in's project import: a module's pom.xml, its dependencies and their transitive ones from the POMs in the local repository, as a MavenProject and "Maven: g:a:v" libraries.
package org.jetbrains.idea.maven.project;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.impl.LibraryOrderEntryImpl;
import com.intellij.openapi.vfs.LocalFileSystem;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenArtifactNode;
import org.jetbrains.idea.maven.model.MavenId;
import org.slf4j.LoggerFactory;

public final class MavenProjectReader {
  private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)}");
  private static final Set<String> SCOPES = Set.of("compile", "runtime", "test", "provided");

  private MavenProjectReader() {
  }

  /** Reads the module's pom.xml into its MavenProject and adds a library entry per resolved dependency. */
  public static void read(ModuleImpl module, Path pom) {
    try {
      Pom project = load(pom);
      Model model = project.model;
      Parent parent = model.getParent();
      MavenProject mavenProject = new MavenProject(LocalFileSystem.getInstance().findFileByNioFile(pom),
          new MavenId(project.value(model.getGroupId()), model.getArtifactId(), project.value(model.getVersion())),
          parent == null ? null : new MavenId(parent.getGroupId(), parent.getArtifactId(), parent.getVersion()));
      Set<String> names = new HashSet<>();
      for (OrderEntry entry : module.getRootManager().getOrderEntries()) {
        names.add(entry.getPresentableName());
      }
      Set<String> seen = new HashSet<>();
      Deque<Pending> queue = new ArrayDeque<>();
      addDependencies(project, null, null, mavenProject.getDependencyTree(), seen, queue);
      while (!queue.isEmpty()) {
        Pending pending = queue.poll();
        MavenArtifactNode node = pending.node();
        if (pending.pom() != null) {
          addDependencies(pending.pom(), node, node.getArtifact().getScope(), node.getDependencies(), seen, queue);
        }
        MavenArtifact artifact = node.getArtifact();
        if (names.add(artifact.getLibraryName())) {
          module.getRootManager().addOrderEntry(new LibraryOrderEntryImpl(module,
              LibraryOrderEntryImpl.library(artifact.getLibraryName(), List.of(artifact.getFile().toPath())),
              artifact.getLibraryName(), DependencyScope.valueOf(artifact.getScope().toUpperCase())));
        }
      }
      MavenProjectsManager.getInstance(module.getProject()).addProject(module, mavenProject);
    }
    catch (Exception e) {
      LoggerFactory.getLogger(MavenProjectReader.class).warn("Cannot read the Maven project {}", pom, e);
    }
  }

  /**
   * Adds the dependencies of a POM (nearest first: one already seen is left out) as nodes of the tree,
   * queued with their own POMs; a transitive one takes the scope of its parent unless that is compile.
   */
  private static void addDependencies(Pom pom, MavenArtifactNode parent, String parentScope,
                                      List<MavenArtifactNode> nodes, Set<String> seen, Deque<Pending> queue) {
    // Only the POM's own dependencies are read, not those inherited from its parents, and
    // exclusions are ignored; Maven merges a parent's dependencies into the child and honours
    // exclusions.
    for (Dependency dependency : pom.model.getDependencies()) {
      String groupId = pom.value(dependency.getGroupId());
      String artifactId = pom.value(dependency.getArtifactId());
      // Versions and scopes come from the dependency management of the POM that declares the
      // dependency; Maven also lets the importing project's dependency management override those
      // of transitive dependencies.
      Dependency managed = pom.managed(groupId, artifactId);
      String scope = dependency.getScope() != null ? dependency.getScope() : managed != null && managed.getScope() != null
          ? managed.getScope() : "compile";
      if (!SCOPES.contains(scope) || parent != null && (dependency.isOptional() || !Set.of("compile", "runtime").contains(scope))) {
        continue;
      }
      String version = pom.value(dependency.getVersion() != null ? dependency.getVersion() : managed == null ? null : managed.getVersion());
      if (version == null || !seen.add(groupId + ":" + artifactId)) {
        continue;
      }
      // Artifacts are looked up only in the local repository and never downloaded, and a version
      // range is used as a literal directory name; Maven downloads artifacts and resolves ranges.
      Path dir = LibraryOrderEntryImpl.localRepository().resolve(groupId.replace('.', '/')).resolve(artifactId).resolve(version);
      String classifier = pom.value(dependency.getClassifier());
      String type = dependency.getType();
      // The file name uses only the declared classifier, so a test-jar with none maps to
      // artifactId-version.jar, whereas Maven gives test-jar the tests classifier
      // (artifactId-version-tests.jar).
      String fileName = artifactId + "-" + version + (classifier == null ? "" : "-" + classifier) + "." + ("test-jar".equals(type) ? "jar" : type);
      MavenArtifact artifact = new MavenArtifact(groupId, artifactId, version, type, classifier,
          parentScope == null || parentScope.equals("compile") ? scope : parentScope, dir.resolve(fileName).toFile());
      MavenArtifactNode node = new MavenArtifactNode(parent, artifact);
      nodes.add(node);
      Path dependencyPom = dir.resolve(artifactId + "-" + version + ".pom");
      queue.add(new Pending(node, Files.isRegularFile(dependencyPom) ? load(dependencyPom) : null));
    }
  }

  /** A POM with the properties and managed versions of its parents in the local repository. */
  private static Pom load(Path file) {
    Pom pom = new Pom();
    try (Reader reader = Files.newBufferedReader(file)) {
      pom.model = new MavenXpp3Reader().read(reader);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read " + file, e);
    }
    Parent parent = pom.model.getParent();
    if (parent != null) {
      // A parent found at the relative path is used without checking its coordinates, unlike
      // Maven, which falls back to the repository when they differ.
      Path parentPom = file.getParent().resolve(parent.getRelativePath()).normalize();
      parentPom = Files.isDirectory(parentPom) ? parentPom.resolve("pom.xml") : parentPom;
      if (!Files.isRegularFile(parentPom)) {
        parentPom = LibraryOrderEntryImpl.localRepository().resolve(parent.getGroupId().replace('.', '/'))
            .resolve(parent.getArtifactId()).resolve(parent.getVersion())
            .resolve(parent.getArtifactId() + "-" + parent.getVersion() + ".pom");
      }
      if (Files.isRegularFile(parentPom)) {
        pom.parent = load(parentPom);
      }
    }
    String groupId = pom.model.getGroupId() != null ? pom.model.getGroupId() : parent == null ? null : parent.getGroupId();
    String version = pom.model.getVersion() != null ? pom.model.getVersion() : parent == null ? null : parent.getVersion();
    pom.properties.putAll(pom.parent == null ? new Properties() : pom.parent.properties);
    pom.properties.putAll(pom.model.getProperties());
    for (String prefix : new String[]{"project.", "pom.", ""}) {
      pom.properties.setProperty(prefix + "groupId", groupId == null ? "" : groupId);
      pom.properties.setProperty(prefix + "version", version == null ? "" : version);
      pom.properties.setProperty(prefix + "artifactId", pom.model.getArtifactId());
    }
    if (parent != null) {
      pom.properties.setProperty("project.parent.version", parent.getVersion());
      pom.properties.setProperty("project.parent.groupId", parent.getGroupId());
    }
    return pom;
  }

  private record Pending(MavenArtifactNode node, Pom pom) {
  }

  private static final class Pom {
    Model model;
    Pom parent;
    final Properties properties = new Properties();

    /** The value with ${properties} of this POM and its parents put in. */
    String value(String value) {
      if (value == null) {
        return null;
      }
      for (int i = 0; i < 10 && value.contains("${"); i++) {
        Matcher matcher = PROPERTY.matcher(value);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
          String property = properties.getProperty(matcher.group(1), System.getProperty(matcher.group(1)));
          matcher.appendReplacement(result, Matcher.quoteReplacement(property == null ? matcher.group() : property));
        }
        matcher.appendTail(result);
        value = result.toString();
      }
      return value;
    }

    /** The dependencyManagement entry of this POM or a parent (imported BOMs are not read). */
    Dependency managed(String groupId, String artifactId) {
      if (model.getDependencyManagement() != null) {
        for (Dependency managed : model.getDependencyManagement().getDependencies()) {
          if (groupId.equals(value(managed.getGroupId())) && artifactId.equals(value(managed.getArtifactId()))) {
            return managed;
          }
        }
      }
      return parent == null ? null : parent.managed(groupId, artifactId);
    }
  }
}
