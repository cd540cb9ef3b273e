package com.telralix.iq.idea.components.node;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.telralix.iq.idea.util.ModuleUtil;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Utility methods related to Node packages.
 */
public class NodeModuleUtil {

  public static final String PACKAGE_JSON = "package.json";

  /**
   * Indicates whether an IDEA module can be considered as node module.
   * To consider a module as node module:
   * <ul>
   * <li>the NodeJS plugin capability must be present</li>
   * <li>the module must have an existing base path</li>
   * <li>the module base directory must contain a 'package.json' file</li>
   * </ul>
   *
   * @return true when the IDEA module is a node module
   */
  public static boolean isNodeModule(final Module module) {

    // Checked first, so no module counts as a node module while the NodeJS capability is absent.
    if (!isNodeJsPluginPresent()) {
      return false;
    }

    final String moduleBasePath = ModuleUtil.getModuleBasePath(module);
    if (moduleBasePath == null) {
      // Module does not exist
      return false;
    }
    // Only the module base directory is checked; a package.json in a subdirectory does not count.
    return getPackageJson(module) != null;
  }

  /**
   * Indicates whether the NodeJS plugin capability is present.
   */
  private static boolean isNodeJsPluginPresent() {

    final PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();
    return capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.NODEJS);
  }

  /**
   * Find the package.json file for the given IDEA module.
   * The file is located in the IDEA module base directory.
   *
   * @return non-null when the file can be found, null otherwise
   */
  public static VirtualFile getPackageJson(final Module module) {

    final Path moduleBase = ModuleUtil.getModuleBase(module);

    if (moduleBase != null) {
      final Path packageJsonPath = moduleBase.resolve(PACKAGE_JSON);

      // The file exists on disk, but findFileByNioPath can still return null, so callers must
      // handle null either way.
      if (Files.exists(packageJsonPath)) {
        return VirtualFileManager.getInstance().findFileByNioPath(packageJsonPath);
      }
    }
    return null;
  }

  /**
   * Find the package.json file located in the parent directory of the given directory.
   *
   * @return non-null when the file can be found, null otherwise
   */
  public static VirtualFile getPackageJson(final VirtualFile nodeModulesDirectory) {

    // The package.json is looked up in the parent of the given directory, e.g.
    // project/node_modules gives project/package.json. A directory without a parent yields null.
    final VirtualFile moduleBase = nodeModulesDirectory.getParent();
    if (moduleBase != null) {
      return moduleBase.findChild(PACKAGE_JSON);
    }
    return null;
  }
}
