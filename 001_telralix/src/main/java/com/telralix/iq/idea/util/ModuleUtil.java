/*
 * Finds a module's base directory and returns it as a Path, File or String.
 */
package com.telralix.iq.idea.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.nio.file.Path;

public class ModuleUtil {

  /**
   * Prefers the first content root. With no content roots it falls back to the directory
   * ProjectUtil guesses for the module, and returns null when that also finds nothing.
   */
  public static Path getModuleBase(Module module) {
    Path path = null;
    ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
    VirtualFile[] contentRoots = moduleRootManager.getContentRoots();
    if (contentRoots.length > 0) {
      path = contentRoots[0].toNioPath();
    } else {
      VirtualFile guessModuleDir = ProjectUtil.guessModuleDir(module);
      if(guessModuleDir != null) {
        path = guessModuleDir.toNioPath();
      }
    }
    return path;
  }

  /**
   * Returns null whenever getModuleBase finds nothing, and getModuleBasePath does the same.
   */
  public static File getModuleBaseDirectory(Module module) {
    Path moduleBase = getModuleBase(module);
    if (moduleBase != null) {
      return moduleBase.toFile();
    }
    return null;
  }

  public static String getModuleBasePath(Module module) {
    Path moduleBase = getModuleBase(module);
    if (moduleBase != null) {
      return moduleBase.toString();
    }
    return null;
  }
}
