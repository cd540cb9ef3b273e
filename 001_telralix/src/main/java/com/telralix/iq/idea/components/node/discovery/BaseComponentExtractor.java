package com.telralix.iq.idea.components.node.discovery;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.module.Module;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.node.BasePackageManagerExecutor;
import com.telralix.iq.idea.config.ModuleSettings;
import com.telralix.iq.idea.util.ModuleUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the package manager's list command twice, production first and then development, and leaves
 * parsing to subclasses. All parsed results go into one shared list.
 */
public abstract class BaseComponentExtractor
    extends BasePackageManagerExecutor
    implements ComponentExtractor
{
  private static final Logger log = LoggerFactory.getLogger(BaseComponentExtractor.class);

  private static final String NODE_MODULES_DIR = "/node_modules";

  private static final String PACKAGE_JSON_FILE = "/package.json";

  private final Module module;

  /**
   * Constructors.
   */
  public BaseComponentExtractor(final NodeJsLocalInterpreter nodeJsLocalInterpreter,
                                final Module module,
                                final NodePackage nodePackage)
  {
    super(nodeJsLocalInterpreter, nodePackage);
    this.module = module;
  }

  @Override
  public List<Component> extractComponents() throws ExecutionException {
    List<Component> components = new LinkedList<>();

    File workingDir = ModuleUtil.getModuleBaseDirectory(module);
    log.debug("{} workingDir: {}", getClass().getSimpleName(), workingDir);

    // package.json must sit directly in the module base directory. Without it no command runs and
    // an empty list is returned.
    File manifestFile = new File(workingDir + PACKAGE_JSON_FILE);
    if (manifestFile.exists()) {

      // Obtain list of production dependencies
      List<String> stringList = runCommand(workingDir, getListCommand(true));
      // Production must be listed before development. Subclasses can read components already
      // collected, e.g. Yarn skips dev packages already found as production.
      extractComponentsFromOutput(
          stringList,
          true,
          workingDir.getAbsolutePath() + NODE_MODULES_DIR,
          components
      );

      // Obtain list of development dependencies
      stringList = runCommand(workingDir, getListCommand(false));
      extractComponentsFromOutput(
          stringList,
          false,
          workingDir.getAbsolutePath() + NODE_MODULES_DIR,
          components
      );

      // Runs after both passes so that components from both scopes are enhanced.
      enhanceComponents(components);

      log.debug("Extracted {} components: {}", components.size(), components);
    }
    else {
      log.debug("Component extraction skipped; missing package.json in the working directory");
    }

    return components;
  }

  private void enhanceComponents(final List<Component> components) {
    String applicationId = ModuleSettings.getInstance(module).getApplicationId();
    // With no application id, components keep neither an application id nor a module.
    if (applicationId != null) {
      components.forEach(c -> {
        c.setApplicationId(applicationId);
        c.setModule(module);
      });
    }
  }

  /**
   * Parse the provided list build a list of {@link Component}.  Uses the provided {@code productionOnly} parameter
   * as an indicator for the component scope (production vs. development) for the discovered components.
   */
  @VisibleForTesting
  abstract void extractComponentsFromOutput(
      final List<String> stringList,
      final boolean productionOnly,
      final String nodeModulesDirectory,
      final List<Component> components
  );

  /**
   * Construct the list command appropriate for the package manager.  The generated command should provide an output
   * list all dependencies (direct and transitive) for either production or development (based on the value of the
   * {@code productionOnly} parameter).
   */
  protected abstract LinkedList<String> getListCommand(final boolean productionOnly);

  /**
   * Remove the prefixes from the version string that may be used for version range resolution such as '>', '>=',
   * '~' and '^'.
   */
  protected String cleanUpVersion(final String versionString) {
    // Only the leading run of these characters is stripped, e.g. ">=1.2.0" becomes "1.2.0" and
    // "^4.0.1" becomes "4.0.1". Later characters are left as they are.
    return versionString.replaceFirst("^[>=~^]+", "");
  }
}
