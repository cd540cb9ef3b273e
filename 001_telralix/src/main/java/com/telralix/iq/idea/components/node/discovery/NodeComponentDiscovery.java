package com.telralix.iq.idea.components.node.discovery;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterUtil;
import com.intellij.javascript.nodejs.npm.NpmManager;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.module.Module;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentDiscovery;
import com.telralix.iq.idea.components.node.NodeModuleUtil;
import com.telralix.iq.idea.config.ModuleSettings;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.NotificationHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component discovery for Node.js projects.
 */
public final class NodeComponentDiscovery
    extends ComponentDiscovery
{
  private static final Logger log = LoggerFactory.getLogger(NodeComponentDiscovery.class);

  @Override
  public boolean accept(final Module module) {
    return NodeModuleUtil.isNodeModule(module);
  }

  @Override
  public List<Component> discover(final Module module) {
    log.info("  Performing Node component discovery for module {}", module.getName());

    List<Component> components = new LinkedList<>();

    // Verify that the module is properly configured
    String applicationId = ModuleSettings.getInstance(module).getApplicationId();
    // Discovery runs only for projects with an application id. Otherwise the empty list is
    // returned and no process is started.
    if (applicationId == null) {
      return components;
    }

    // Find Node interpreter
    List<File> fileList = NodeJsLocalInterpreterUtil.detectAllLocalInterpreters();
    if (!fileList.isEmpty()) {
      // Only the first detected interpreter is used, so detection order decides which Node runs
      // the list commands.
      NodeJsLocalInterpreter nodeJsLocalInterpreter = new NodeJsLocalInterpreter(
          fileList.get(0).getAbsolutePath());

      // Find NPM package
      NpmManager npmManager = NpmManager.getInstance(module.getProject());
      try {
        // An ExecutionException from here or from extraction lands in the catch below. The
        // returned list then stays empty, because components is only replaced on success.
        NodePackage nodePackage = npmManager.getPackageOrThrow();

        // Retrieve the package manager that is used (npm, yarn, pnpm, ...)
        ComponentExtractorFactory componentExtractorFactory = new ComponentExtractorFactory(nodeJsLocalInterpreter,
            module);
        // An unknown package manager throws IllegalArgumentException, handled below like an
        // ExecutionException.
        ComponentExtractor componentExtractor = componentExtractorFactory.createComponentExtractor(nodePackage);

        // Perform the extraction based on the package manager type
        components = componentExtractor.extractComponents();
      }
      catch (ExecutionException | IllegalArgumentException e) {
        // For the main module the exception is only logged, without a notification.
        handleException(module, e);
      }
    }
    else {
      log.info("  Node component discovery for module {} was aborted. No local interpreters found!", module.getName());
    }

    return components;
  }

  private void handleException(final Module module, final Exception e) {
    String message = "Failed to collect components for module '" + module.getName() + "'";
    log.warn(message, e);
    // Show a notification balloon only for submodules
    if (!isMainModule(module)) {
      NotificationHelper.notifyDefault(
          I18nBundle.get("componentDiscovery.notification.title"),
          message,
          NotificationType.WARNING,
          module.getProject()
      );
    }
  }

  private boolean isMainModule(final Module module) {
    // The main module is the one whose name equals the project name.
    return module.getName().equals(module.getProject().getName());
  }

}
