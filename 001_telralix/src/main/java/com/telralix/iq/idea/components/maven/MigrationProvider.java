/*
 * Edits Maven POM files so that one groupId/artifactId moves to a new version, then saves the
 * files and has Maven re-import and re-analyze the project. migrate checks the component list,
 * resets the shared flags, and runs one MigrateTask per component inside a write command on the
 * EDT. Each task either rewrites a version tag, updates the property that tag refers to (walking
 * up parent POMs), removes the version from a direct dependency, or pins a transitive one in the
 * root POM's dependencyManagement. The flags isDependencyManagementUpdate and
 * isDirectAndTransitive and the inherited dirty flag are shared by migrate, the tasks and
 * triggerRescan, so migrate must reset them before any task runs. When a POM changed, all
 * documents are saved and a delayed forced Maven update is followed by the analyze action.
 */
package com.telralix.iq.idea.components.maven;

import com.intellij.ide.DataManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.concurrency.EdtExecutorService;
import com.intellij.util.xml.GenericDomValue;
import com.telralix.iq.idea.components.BaseMigrationProvider;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.MigrateListener;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.idea.maven.dom.MavenDomUtil;
import org.jetbrains.idea.maven.dom.model.MavenDomDependencies;
import org.jetbrains.idea.maven.dom.model.MavenDomDependency;
import org.jetbrains.idea.maven.dom.model.MavenDomParent;
import org.jetbrains.idea.maven.dom.model.MavenDomProjectModel;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.model.MavenId;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration Provider for Maven Components
 */
@Service(Service.Level.PROJECT)
public final class MigrationProvider extends BaseMigrationProvider implements MigrateListener {

  private static final Logger log = LoggerFactory.getLogger(MigrationProvider.class);
  /**
   * Set when the version to change is found in, or written to, a dependencyManagement section.
   * Once set, migrate skips the remaining components unless isDirectAndTransitive is true, and
   * triggerRescan also updates root projects.
   */
  private boolean isDependencyManagementUpdate = false;
  /**
   * True when the list holds both direct and transitive components. Each task then removes the
   * direct version or pins the transitive one instead of editing versions in place.
   */
  private boolean isDirectAndTransitive = false;

  public MigrationProvider(Project project) {
    super(project);
  }

  public static MigrationProvider getInstance(Project project) {
    return project.getService(MigrationProvider.class);
  }

  @Override
  protected void connectToMessageBus(BaseMigrationProvider migrationProvider) {
    // The connection is tied to this service as its parent disposable, so the subscription ends
    // when the project service is disposed.
    project.getMessageBus().connect(MigrationProvider.this).subscribe(TOPIC, this);
  }

  @Override
  public void migrate(String groupId, String artifactId, String newVersion) {
    log.debug("migrate - groupId: {}, artifactId: {}, newVersion: {}", groupId, artifactId, newVersion);

    List<Component> componentList = extractComponents(project);

    // Returns before any flag is reset when the inherited precondition check fails; the key names
    // the message used for a non-Maven component.
    if (!validPreconditions(componentList, MavenComponent.class, "migration.component.notMaven")) {
      return;
    }

    // The service lives as long as the project, so flags left over from an earlier migration must
    // be cleared here before the first task reads them.
    isDependencyManagementUpdate = false;
    dirty = false;
    isDirectAndTransitive = isDirectAndTransitive(componentList);

    for (Component someComponent : componentList) {
      // After a managed section was edited, the rest of the list is skipped, because modules that
      // inherit that section share the edit. In the mixed direct/transitive case every component
      // is still visited, so each direct one loses its version and each transitive one is pinned.
      if (isDependencyManagementUpdate && !isDirectAndTransitive) {
        continue;
      }

      MavenComponent component = (MavenComponent) someComponent;

      migrateComponent(component, groupId, artifactId, newVersion);
    }

    // dirty is true only if at least one task changed a POM; otherwise nothing is saved and no
    // Maven update is started.
    if (dirty) {
      // save changes
      FileDocumentManager.getInstance().saveAllDocuments();

      // now, tell Maven to sync
      triggerRescan(componentList);
    }
  }



  /**
   * True only with at least one transitive and at least one non-transitive entry: [direct,
   * transitive] gives true, all transitive gives false, and an empty list gives false.
   */
  private static boolean isDirectAndTransitive(List<Component> componentList) {
    boolean isDirect = false;
    boolean isTransitive = false;
    for (Component component : componentList) {
      if (component.isTransitive()) {
        isTransitive = true;
      } else {
        isDirect = true;
      }
    }
    return isDirect && isTransitive;
  }

  /**
   * Blocks until the EDT has run the edit, so tasks for different components run one after
   * another. A missing POM model gives a warning and skips the component. Anything thrown by the
   * task is logged and not rethrown, so the loop goes on with the next component.
   */
  private void migrateComponent(MavenComponent component, String groupId, String artifactId, String newVersion) {
    log.debug("migrateComponent - groupId: {}, artifactId: {}, newVersion: {}", groupId, artifactId, newVersion);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      // get POM
      MavenDomProjectModel projectModel = MavenDomUtil.getMavenDomProjectModel(project, component.getMavenProject().getFile());
      if (projectModel == null) {
        sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.dependencyNotFound", component.getDisplayName()));
        return;
      }
      try {
        WriteCommandAction.writeCommandAction(project, new PsiFile[]{projectModel.getXmlElement().getContainingFile()})
          .withName("Migrate Component")
          .run(new MigrateTask(projectModel, component, groupId, artifactId, newVersion));
      } catch (Throwable throwable) {
        log.error("Error during component migration", throwable);
      }
    });
  }

  /**
   * Writes newVersion into the root POM's dependencyManagement under the requested coordinates,
   * not the component's own. It updates a matching entry or adds a new one. It returns false only
   * when the root POM model is null; otherwise it commits the documents and sets dirty and
   * isDependencyManagementUpdate.
   */
  private boolean pinTransitiveDependency(MavenComponent component, String groupId, String artifactId, String newVersion) {
    MavenDomProjectModel rootProjectModel = findRootProjectModel(component);
    if (rootProjectModel == null) {
      return false;
    }
    Optional<MavenDomDependency> optDep = findDependencyWithinTag(rootProjectModel.getDependencyManagement().getDependencies(),
      groupId, artifactId);

    if (optDep.isPresent()) {
      optDep.get().getVersion().setStringValue(newVersion);
    } else {
      // Creates the dependencyManagement and dependencies tags if they are absent, so the new
      // entry has a parent to go into.
      rootProjectModel.getDependencyManagement().ensureTagExists();
      rootProjectModel.getDependencyManagement().getDependencies().ensureTagExists();
      MavenDomDependency dependency = rootProjectModel.getDependencyManagement().getDependencies().addDependency();
      dependency.getGroupId().setStringValue(groupId);
      dependency.getArtifactId().setStringValue(artifactId);
      // Creates the version tag before setting its text, since a newly added dependency has none.
      dependency.getVersion().ensureTagExists();
      dependency.getVersion().setStringValue(newVersion);
    }

    PsiDocumentManager.getInstance(project).commitAllDocuments();
    dirty = true;
    isDependencyManagementUpdate = true;
    return true;
  }

  /**
   * Find dependency definition having <version/> tag either on given module's pom or one of the parent poms
   *
   * @param projectModel - POM model
   * @param component - Maven component
   * @return optional Dependency that contains version tag
   */
  private Optional<MavenDomDependency> findDependencyWithVersion(MavenDomProjectModel projectModel, MavenComponent component) {
    // Uses the component's own artifact coordinates. The search order is: the module's
    // dependencies, then the module's dependencyManagement, then the dependencyManagement of each
    // parent. The first two places count only if the raw version text is non-empty. A parent match
    // is returned even without a version, and MigrateTask then reports it as versionElsewhere.
    MavenArtifact artifact = component.getMavenArtifact();
    Optional<MavenDomDependency> optionalDep = findDependencyWithinTag(projectModel.getDependencies(), artifact.getGroupId(), artifact.getArtifactId());
    if (optionalDep.isPresent()) {
      MavenDomDependency dependency = optionalDep.get();
      if (dependency.getVersion() != null && StringUtils.isNotEmpty(dependency.getVersion().getRawText())) {
        return Optional.of(dependency);
      }
    }

    optionalDep = findDependencyWithinTag(projectModel.getDependencyManagement().getDependencies(), artifact.getGroupId(), artifact.getArtifactId());
    if (optionalDep.isPresent()) {
      GenericDomValue<String> version = optionalDep.get().getVersion();
      if (version != null && StringUtils.isNotEmpty(version.getRawText())) {
        return optionalDep;
      }
    }

    optionalDep = findTagOnParentDependencyManagementSection(projectModel, artifact);
    if (optionalDep.isPresent()) {
      // The edit will land in an inherited managed section, so migrate skips the remaining
      // components and the rescan also includes root projects.
      isDependencyManagementUpdate = true;
    }

    return optionalDep;
  }

  /**
   * Returns the first entry whose groupId and artifactId string values equal the arguments; with
   * entries a:b and a:c, searching a:c returns the second. A null tag or an empty list gives
   * empty. groupId and artifactId must be non-null, because equals is called on them.
   */
  static Optional<MavenDomDependency> findDependencyWithinTag(MavenDomDependencies dependenciesTag, String groupId, String artifactId) {

    if (dependenciesTag == null || dependenciesTag.getDependencies().isEmpty()) {
      return Optional.empty();
    }

    MavenDomDependency domDependency = null;

    for (MavenDomDependency dependency : dependenciesTag.getDependencies()) {
      if (groupId.equals(dependency.getGroupId().getStringValue())
        && artifactId.equals(dependency.getArtifactId().getStringValue())) {
        domDependency = dependency;
        break;
      }
    }

    return domDependency != null ? Optional.of(domDependency) : Optional.empty();
  }

  /**
   * Climbs one parent per pass until a parent's dependencyManagement holds the artifact or no
   * parent resolves. For module -> parent -> grandparent with the entry only in the grandparent,
   * the loop runs two passes; when the chain ends without a match it returns empty.
   */
  private Optional<MavenDomDependency> findTagOnParentDependencyManagementSection(MavenDomProjectModel projectModel, MavenArtifact artifact) {
    MavenDomProjectModel initialProjectModel = projectModel;
    MavenDomProjectModel parentPomProjectModel;
    Optional<MavenDomDependency> optionalDep = Optional.empty();
    do {
      parentPomProjectModel = findParentPomProjectModel(initialProjectModel);
      if (parentPomProjectModel != null) {
        optionalDep = findDependencyWithinTag(parentPomProjectModel.getDependencyManagement().getDependencies(),
          artifact.getGroupId(), artifact.getArtifactId());
        if (optionalDep.isPresent()) {
          return optionalDep;
        }
      }
      initialProjectModel = parentPomProjectModel;
    } while (initialProjectModel != null);
    return optionalDep;
  }

  /**
   * Find the parent pom project model base on the parent pom descriptor from given project model
   * If parent pom descriptor doesn't exist, it will return null
   *
   * @param projectModel MavenDomProjectModel
   * @return matching parent MavenDomProjectModel
   */
  private MavenDomProjectModel findParentPomProjectModel(MavenDomProjectModel projectModel) {
    // The parent needs groupId, artifactId and version all non-empty; otherwise null is returned,
    // which ends the parent walk.
    MavenDomParent parentModel = projectModel.getMavenParent();
    if (StringUtils.isEmpty(parentModel.getGroupId().getValue()) || StringUtils.isEmpty(parentModel.getArtifactId().getValue())
      || StringUtils.isEmpty(parentModel.getVersion().getValue())) {
      return null;
    }

    MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(project);
    MavenId parentId = new MavenId(parentModel.getGroupId().getValue(),
      parentModel.getArtifactId().getValue(), parentModel.getVersion().getValue());
    // Only parents that this project's MavenProjectsManager knows as Maven projects resolve; any
    // other parent gives null and stops the walk.
    MavenProject parentProject = mavenProjectsManager.findProject(parentId);
    if (parentProject != null) {
      return MavenDomUtil.getMavenDomProjectModel(project, parentProject.getFile());
    }

    return null;
  }

  /**
   * Finds the top project of the multi-module tree that contains the component's module; pins are
   * written to that project's POM.
   */
  private MavenDomProjectModel findRootProjectModel(MavenComponent component) {
    MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(project);
    MavenProject rootProject = mavenProjectsManager.findRootProject(component.getMavenProject());
    return MavenDomUtil.getMavenDomProjectModel(project, rootProject.getFile());
  }

  /**
   * Update the property value defined in properties tag for the matching property
   * If the property is defined in parent pom, the method will get the parent pom of the provided
   * mavenProject and perform the effort recursively until the property is found
   * If no further parent pom can be found, it will stop searching and return false
   *
   * @param propertyName name of the property
   * @param propertyValue new property value
   * @param projectModel MavenProjectModel where the property is defined
   * @param mavenProject MavenProject from where to build the parent maven project
   * @return true if the correct property is identified and updated
   */
  private boolean updatePropertyValue(String propertyName, String propertyValue, MavenDomProjectModel projectModel, MavenProject mavenProject) {
    // Tries this POM's properties first, then recurses into the parent found through getParentId.
    // It stops with false when the parent is the same project object or its POM model is null.
    // When no parent resolves, found (false) is returned. A property defined in the grandparent is
    // reached after two recursive calls.
    boolean found = updatePropertyValueInOneFile(propertyName, propertyValue, projectModel.getProperties().getXmlTag());

    if (!found) {
      MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(project);
      MavenProject parentMavenProject = mavenProjectsManager.findProject(mavenProject.getParentId());

      if (parentMavenProject != null) {
        if (parentMavenProject == mavenProject) {
          return false;
        } else {
          MavenDomProjectModel parentProjectModel = MavenDomUtil.getMavenDomProjectModel(project, parentMavenProject.getFile());
          if (parentProjectModel == null) {
            return false;
          }
          return updatePropertyValue(propertyName, propertyValue, parentProjectModel, parentMavenProject);
        }
      }
    }

    return found;
  }

  /**
   * Only direct child tags of properties are checked; the first whose name equals propertyName
   * gets its text replaced. A null properties tag, or one with no children, gives false.
   */
  private static boolean updatePropertyValueInOneFile(String propertyName, String propertyValue, XmlTag propertiesTag) {
    if (propertiesTag == null || propertiesTag.getSubTags().length <= 0) {
      return false;
    }

    XmlTag propTag = null;
    for (XmlTag xmlTag : propertiesTag.getSubTags()) {
      if (xmlTag.getName().equals(propertyName)) {
        propTag = xmlTag;
        break;
      }
    }
    if (propTag != null) {
      propTag.getValue().setText(propertyValue);
      return true;
    }
    return false;
  }

  /**
   * After a 1500 ms delay on the EDT scheduler, this builds an analyze event from the focused data
   * context and forces a Maven update of each component's project. The HashSet removes duplicate
   * projects. Once the update promise is processed, whether it succeeded or failed, it waits
   * another 1500 ms and then runs the analyze action directly.
   */
  private void triggerRescan(List<Component> componentList) {
    // run the forced update after a short delay on the EDT scheduler
    EdtExecutorService.getScheduledExecutorInstance().schedule(() -> {
      log.debug("Triggering Maven project force update...");
      // Looks up the analyze action by its registered id so it can be run after Maven has
      // reloaded.
      AnAction analyzeAction = ActionManager.getInstance().getAction("NexusIQ.AnalyzeComponents");
      DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> {
        AnActionEvent analyzeEvent = AnActionEvent.createEvent(analyzeAction,
          dataContext, null, "MavenMigrationProvider", ActionUiKind.NONE, null);

        MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(project);
        Set<MavenProject> mavenProjects = new HashSet<>();
        for (Component component : componentList) {
          MavenComponent mavenComponent = (MavenComponent) component;
          MavenProject mavenProject = mavenComponent.getMavenProject();
          mavenProjects.add(mavenProject);
          // Pins and parent-managed edits live above the module, so the root project is refreshed
          // as well.
          if (isDependencyManagementUpdate) {
            mavenProjects.add(mavenProjectsManager.findRootProject(mavenProject));
          }
        }

        AsyncPromise<Void> promise = mavenProjectsManager.forceUpdateProjects(mavenProjects);
        promise.onProcessed(consumer -> {
          try {
            Thread.sleep(1500);
          } catch (InterruptedException e) {
            // ignore
          }
          log.debug("Maven project force update is done; triggering component re-scan...");
          analyzeAction.actionPerformed(analyzeEvent);
        });
      });
    }, 1500, TimeUnit.MILLISECONDS);
  }

  /**
   * Runs inside the write command for a single component. It reads isDirectAndTransitive as set by
   * migrate and may set dirty and isDependencyManagementUpdate, which migrate and triggerRescan
   * read later.
   */
  private class MigrateTask implements ThrowableRunnable<Throwable> {

    private final MavenDomProjectModel projectModel;
    private final MavenComponent component;
    private final String groupId;
    private final String artifactId;
    private final String newVersion;

    public MigrateTask(MavenDomProjectModel projectModel, MavenComponent component, String groupId, String artifactId, String newVersion) {
      this.projectModel = projectModel;
      this.component = component;
      this.groupId = groupId;
      this.artifactId = artifactId;
      this.newVersion = newVersion;
    }

    @Override
    public void run() {
      // Commits pending document text so the DOM read below matches what is in the editors,
      // including edits made by earlier tasks.
      PsiDocumentManager.getInstance(project).commitAllDocuments();

      // Mixed case: a transitive component is pinned in the root POM, and a direct one has its
      // version tag removed so it resolves to the managed version. The return skips the normal
      // path.
      if (isDirectAndTransitive) {
        if (component.isTransitive()) {
          // pin transitive by adding new version to dependency management within root pom...
          boolean success = pinTransitiveDependency(component, groupId, artifactId, newVersion);
          if (success) {
            sendNotification(NotificationType.INFORMATION, I18nBundle.get("migration.component.pinning.success", artifactId, newVersion));
          } else {
            sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.dependencyNotFound", component.getDisplayName()));
          }
        } else {
          // unpin direct, thus allow it to use the transitive's version
          Optional<MavenDomDependency> optDep = findDependencyWithinTag(projectModel.getDependencies(), groupId, artifactId);
          if (optDep.isPresent()) {
            optDep.get().getVersion().undefine();
            dirty = true;
            PsiDocumentManager.getInstance(project).commitAllDocuments();
          }

        }
        return;
      }
      // Normal path: locate the version to change in the module, its dependencyManagement or a
      // parent's dependencyManagement.
      Optional<MavenDomDependency> optionalDependency = findDependencyWithVersion(projectModel, component);

      // With no entry found, only a transitive component can still be handled, by pinning it; a
      // direct one just gets a warning.
      if (!optionalDependency.isPresent()) {
        if (component.isTransitive()) {
          // pin transitive by adding new version to dependency management within root pom...
          boolean success = pinTransitiveDependency(component, groupId, artifactId, newVersion);
          if (success) {
            sendNotification(NotificationType.INFORMATION, I18nBundle.get("migration.component.pinning.success", artifactId, newVersion));
          } else {
            sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.dependencyNotFound", component.getDisplayName()));
          }
        } else {
          sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.dependencyNotFound", component.getDisplayName()));
        }
        return;
      }

      MavenDomDependency dependency = optionalDependency.get();

      // Raw text keeps property references unresolved, for example "${lib.version}" instead of
      // "1.2.3".
      String oldVersion = dependency.getVersion().getRawText();
      // Empty when the match came from a parent's dependencyManagement entry that has no version.
      if (StringUtils.isEmpty(oldVersion)) {
        sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.versionElsewhere", component.getDisplayName()));
        return;
      }

      // Compares the written text with the component's version. With raw "${lib.version}" and
      // version "1.2.3", substring(2, length-1) yields "lib.version" and that property is updated.
      // With a literal "1.2.0" against "1.2.3", a mismatch warning is shown and nothing is edited.
      if (!oldVersion.equals(component.getVersion())) {
        if (oldVersion.startsWith("${")) {
          // version tag contains a property reference: update the property instead
          String propertyName = oldVersion.substring(2, oldVersion.length() - 1);
          boolean found = updatePropertyValue(propertyName, newVersion, projectModel, component.getMavenProject());

          if (found) {
            dirty = true;
            sendNotification(NotificationType.INFORMATION, I18nBundle.get("migration.component.success",
              component.getMavenArtifact().getArtifactId(), component.getVersion(), newVersion));
          } else {
            sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.versionMismatch", component.getVersion(), oldVersion,
              component.getDisplayName()));
          }
        } else {
          sendNotification(NotificationType.WARNING, I18nBundle.get("migration.component.versionMismatch", component.getVersion(), oldVersion,
            component.getDisplayName()));
        }
      } else {
        // versions match!
        dependency.getVersion().setValue(newVersion);
        // Equal versions mean the tag holds the literal version, so it is replaced in place.
        dirty = true;
        sendNotification(NotificationType.INFORMATION, I18nBundle.get("migration.component.success",
          component.getMavenArtifact().getArtifactId(), oldVersion, newVersion));
      }

      // dirty may already be true from an earlier component; committing again is harmless and
      // makes this edit visible before saveAllDocuments.
      if (dirty) {
        PsiDocumentManager.getInstance(project).commitAllDocuments();
      }
    }
  }
}
