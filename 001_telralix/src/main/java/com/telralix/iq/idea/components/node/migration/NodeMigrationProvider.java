/*
 * Applies a version migration to npm dependencies. On a coordinates event for npm, it rewrites the
 * matching version string in each affected module's package.json, runs an install in those
 * modules, and then re-triggers component analysis. migrate calls migrateComponent for each
 * extracted component, and each edit runs on the event thread through MigrateTask, which finds the
 * declaration with CustomJsonElementVisitor. The shared dirty flag turns true only when a value is
 * replaced, and it gates both the background install and the later re-scan. The task field allows
 * one background update at a time.
 */
package com.telralix.iq.idea.components.node.migration;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.DataManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.json.psi.JsonElementGenerator;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.impl.JsonRecursiveElementVisitor;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.concurrency.EdtExecutorService;
import com.telralix.iq.idea.components.BaseMigrationProvider;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.MigrateByCoordinatesListener;
import com.telralix.iq.idea.components.node.NodeComponent;
import com.telralix.iq.idea.components.node.NodeModuleUtil;
import com.telralix.iq.idea.util.I18nBundle;
import com.vdurmont.semver4j.Requirement;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Migration provider for Node modules
 */
@Service(Service.Level.PROJECT)
public final class NodeMigrationProvider
    extends BaseMigrationProvider
    implements MigrateByCoordinatesListener
{
  private static final Logger log = LoggerFactory.getLogger(NodeMigrationProvider.class);

  /**
   * Non-null while a background update is in progress. updateNodeComponents starts no other update
   * while it is set, and onFinished clears it.
   */
  private Task task;

  public NodeMigrationProvider(final Project project) {
    super(project);
  }

  /**
   * Returns the project-level instance registered through the Service annotation.
   */
  public static NodeMigrationProvider getInstance(final Project project) {
    return project.getService(NodeMigrationProvider.class);
  }

  @Override
  protected void connectToMessageBus(final BaseMigrationProvider migrationProvider) {
    // Passing this to connect ties the subscription to this provider's lifetime as its parent
    // disposable.
    project.getMessageBus().connect(this).subscribe(MigrateByCoordinatesListener.TOPIC, this);
  }

  @Override
  public void migrate(final String ecosystem,
                      final Map<String, String> oldCoordinates,
                      final Map<String, String> newCoordinates)
  {
    // Events for any other ecosystem are ignored here.
    if (!"npm".equals(ecosystem)) {
      return;
    }
    // packageId and the new version come from the new coordinates. The old version comes from the
    // old ones and is later checked against the declared range.
    String packageId = newCoordinates.get("packageId");
    String newVersion = newCoordinates.get("version");
    String oldVersion = oldCoordinates.get("version");
    log.debug("migrate - packageId: {}, newVersion: {}", packageId, newVersion);

    List<Component> componentList = extractComponents(project);
    if (!validPreconditions(componentList, NodeComponent.class, "node.migration.component.notNode")) {
      return;
    }

    // Reset before the loop, so only replacements made during this call can start an update.
    dirty = false;
    List<VirtualFile> packageJsonList = new LinkedList<>();
    // migrate each matching component
    for (Component someComponent : componentList) {
      // The cast relies on every listed component being a NodeComponent. Any non-null file is
      // collected even when MigrateTask replaced nothing, so once one replacement sets dirty, the
      // install runs in every located module.
      VirtualFile file = migrateComponent((NodeComponent) someComponent, packageId, oldVersion, newVersion);
      if (file != null) {
        packageJsonList.add(file);
      }
    }

    // if components were migrated, update these in the background
    if (dirty) {
      updateNodeComponents(packageJsonList);
    }
  }

  private VirtualFile migrateComponent(final NodeComponent component,
                                       final String packageId,
                                       final String oldVersion,
                                       final String newVersion)
  {
    log.debug("migrateComponent - packageId: {}, newVersion: {}", packageId, newVersion);
    // locate the modules package.json
    VirtualFile packageJson = findPackageJson(component);
    if (packageJson == null) {
      sendNotification(NotificationType.WARNING, I18nBundle.get("node.migration.component.dependencyNotFound",
          component.getDisplayName()));
    }
    else {
      // apply migration to the package.json
      ApplicationManager.getApplication().invokeAndWait(() -> {
        // invokeAndWait blocks until this write has run on the event thread, so dirty is settled
        // before migrate reads it. Exceptions are logged and not rethrown, so the remaining
        // components are still processed.
        try {
          PsiFile psiFile = PsiManager.getInstance(project).findFile(packageJson);
          WriteCommandAction.writeCommandAction(project, psiFile)
              .withName("Migrate Component")
              .run(new MigrateTask(psiFile, component, packageId, oldVersion, newVersion));
        }
        catch (Exception exception) {
          log.error("Error during component migration", exception);
        }
      });
    }
    // Null when no package.json was found, which keeps this module out of the install list.
    return packageJson;
  }

  private VirtualFile findPackageJson(final NodeComponent component) {
    // assume the component's path leads to the nodes package directory ("<node_modules>/<packageId>"; a scoped
    // package id such as "@scope/name" holds a '/' of its own)
    int index = component.getPath().lastIndexOf("/" + component.getName());
    // Takes the path up to the last "/" plus the name. For example, path /app/node_modules/lodash
    // with name lodash gives /app/node_modules.
    String nodeModulesDirectoryPath = component.getPath().substring(0, index);
    // The true flag refreshes the virtual file system so a directory on disk can be found. A
    // directory that still is not found yields no package.json.
    VirtualFile nodeModulesDirectory = VfsUtil.findFileByIoFile(new File(nodeModulesDirectoryPath), true);
    return nodeModulesDirectory == null ? null : NodeModuleUtil.getPackageJson(nodeModulesDirectory);
  }

  private void updateNodeComponents(final List<VirtualFile> packageJsonList) {
    // While an update runs, the new list is not queued, so this call installs nothing.
    if (task != null) {
      log.trace("Task already running");
      return;
    }
    // save project/files before performing command
    project.save();
    // Writing the project and all open documents to disk lets the install read the edited
    // package.json files.
    FileDocumentManager.getInstance().saveAllDocuments();
    // assemble command to run
    task = new Task.Backgroundable(project, I18nBundle.get("node.componentUpdate.notification.title")) {
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setIndeterminate(true);
        indicator.pushState();
        // With no local Node interpreter detected, no module is installed, but onFinished still
        // refreshes and re-scans.
        List<File> fileList = NodeJsLocalInterpreterUtil.detectAllLocalInterpreters();
        if (!fileList.isEmpty()) {
          // The first detected interpreter is used for every module.
          NodeJsLocalInterpreter nodeJsLocalInterpreter = new NodeJsLocalInterpreter(fileList.get(0).getAbsolutePath());
          NpmManager npmManager = NpmManager.getInstance(project);
          // update components for each module
          for (VirtualFile file : packageJsonList) {
            // Each install runs in the directory that holds that module's package.json.
            File workingDir = VfsUtilCore.virtualToIoFile(file.getParent());
            try {
              NodePackage nodePackage = npmManager.getPackageOrThrow();
              NodeComponentUpdater updater = new NodeComponentUpdater(nodeJsLocalInterpreter, nodePackage, workingDir);
              updater.updateComponents();
            }
            catch (ExecutionException e) {
              // A failed update is logged, and the loop goes on to the next module.
              log.error("Component update failed for module: {}", workingDir);
            }
          }
        }
        indicator.popState();
      }

      public void onFinished() {
        // Cleared here, which runs after a cancel or a failure too, so that a later migration can
        // start a new update.
        task = null;
        // The synchronous refresh lets the virtual file system see the installed files before the
        // re-scan is scheduled.
        VirtualFileManager.getInstance().refreshWithoutFileWatcher(false);
        triggerReScan();
      }
    };
    ProgressManager.getInstance().run(task);
  }

  private void triggerReScan() {
    // Nothing is re-scanned unless a replacement was made since the flag was last reset.
    if (!dirty) {
      return;
    }
    // Trigger a re-scan of components
    EdtExecutorService.getScheduledExecutorInstance().schedule(() -> {
          // Runs on the event thread after the delay, and invokes the analyze action with the data
          // context fetched asynchronously from the current focus.
          log.debug("Triggering component re-scan...");
          AnAction analyzeAction = ActionManager.getInstance().getAction("NexusIQ.AnalyzeComponents");
          DataManager.getInstance().getDataContextFromFocusAsync().onSuccess(dataContext -> {
                AnActionEvent analyzeEvent = AnActionEvent.createEvent(analyzeAction, dataContext, null,
                    "NodeMigrationProvider", ActionUiKind.NONE, null);
                analyzeAction.actionPerformed(analyzeEvent);
              }
          );
        },
        // wait a moments to update component views/display after updating the package.json file content
        500, TimeUnit.MILLISECONDS);
    // Reset at once, before the scheduled re-scan runs, so a second call schedules nothing until a
    // new replacement occurs.
    dirty = false;
  }

  //
  // Migration tasks
  //

  private class MigrateTask
      implements ThrowableRunnable<Exception>
  {
    private final PsiFile psiFile;

    private final NodeComponent component;

    private final String packageId;

    private final String oldVersion;

    private final String newVersion;

    public MigrateTask(final PsiFile psiFile,
                       final NodeComponent component,
                       final String packageId,
                       final String oldVersion,
                       final String newVersion)
    {
      this.psiFile = psiFile;
      this.component = component;
      this.packageId = packageId;
      this.oldVersion = oldVersion;
      this.newVersion = newVersion;
    }

    @Override
    public void run() {
      // Committing first makes the PSI match any unsaved document text before the search.
      PsiDocumentManager.getInstance(project).commitAllDocuments();
      PsiElement oldVersionElement = locateOldVersionInFile();
      // A missing declaration gets a warning here. When the range does not fit,
      // oldVersionMatchesStringLiteral has already warned and nothing is changed.
      if (oldVersionElement == null) {
        sendNotification(NotificationType.WARNING, I18nBundle.get("node.migration.component.dependencyNotFound",
            component.getDisplayName()));
      }
      else if (oldVersionMatchesStringLiteral(oldVersionElement)) {
        migrateInFile(oldVersionElement);
        sendNotification(NotificationType.INFORMATION, I18nBundle.get("migration.component.success",
            component.getName(), component.getVersion(), newVersion));
      }
    }

    private boolean oldVersionMatchesStringLiteral(PsiElement oldVersionElement) {
      // Checks the component's actual old version against the range declared in package.json. For
      // example, old version 1.2.3 with "^1.0.0" gives true, while "~2.0.0" gives false and a
      // warning.
      Semver semver = new Semver(oldVersion, Semver.SemverType.NPM);
      String versionLiteral = oldVersionElement.getText();
      // getText includes the JSON quotes, so the text "^1.0.0" becomes ^1.0.0 before it is parsed
      // as an npm range.
      versionLiteral = versionLiteral.substring(1, versionLiteral.length() - 1); // strip quotes
      Requirement requirement = Requirement.buildNPM(versionLiteral);
      boolean satisfies = semver.satisfies(requirement);
      if (!satisfies) {
        sendNotification(NotificationType.WARNING, I18nBundle.get("node.migration.component.versionMismatch",
            versionLiteral, component.getDisplayName()));
      }
      return satisfies;
    }

    private PsiElement locateOldVersionInFile() {
      CustomJsonElementVisitor visitor = new CustomJsonElementVisitor(packageId);
      psiFile.accept(visitor);
      return visitor.versionElement;
    }

    private void migrateInFile(final PsiElement oldVersionElement) {
      JsonElementGenerator jsonElementGenerator = new JsonElementGenerator(project);
      // The replacement is the exact new version as a quoted literal, so a range prefix such as ^
      // on the old value is not carried over.
      JsonStringLiteral newVersionElement = jsonElementGenerator.createStringLiteral(newVersion);
      oldVersionElement.replace(newVersionElement);
      // Committing again syncs the document with the changed PSI.
      PsiDocumentManager.getInstance(project).commitAllDocuments();
      // Since file content has changed, refresh all component views
      dirty = true;
    }
  }

  /**
   * Finds the value literal of the first declaration of packageId that comes after a dependencies
   * or devDependencies literal in the walk.
   */
  private static class CustomJsonElementVisitor
      extends JsonRecursiveElementVisitor
  {
    private final String packageId;

    /**
     * Holds the first matching value, and later matches leave it unchanged.
     */
    private PsiElement versionElement;

    /**
     * True while the most recent property name equals packageId, so the next value literal is
     * taken as its version.
     */
    private boolean declarationFound = false;

    /**
     * Set by the first section literal and never cleared during the walk, so names later in the
     * file are matched too.
     */
    private boolean insideDependencySection = false;

    public CustomJsonElementVisitor(String packageId) {
      // Quotes are added because a literal's getText includes them, so lodash is compared as
      // "lodash".
      this.packageId = "\"" + packageId + "\"";
    }

    @Override
    public void visitStringLiteral(@NotNull final JsonStringLiteral stringLiteral) {
      String text = stringLiteral.getText();
      if (insideDependencySection) {
        if (stringLiteral.isPropertyName()) {
          // Each property name updates the flag, so a value only counts for the name just before
          // it.
          declarationFound = packageId.equals(text);
        }
        else if (versionElement == null && declarationFound) {
          versionElement = stringLiteral;
        }
      }
      else if ("\"dependencies\"".equals(text) || "\"devDependencies\"".equals(text)) { // dependency section starts
        // In {"dependencies": {"lodash": "^4.17.0"}}, the dependencies literal sets this flag,
        // lodash sets declarationFound, and ^4.17.0 becomes versionElement.
        insideDependencySection = true;
      }
    }
  }
}
