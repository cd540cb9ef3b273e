// Stand-in for the IntelliJ platform's NpmManager: the project's package manager, chosen by its lock file (pnpm, yarn, else npm) and found on the PATH.
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;

public class NpmManager {
  private final Project project;

  private NpmManager(Project project) {
    this.project = project;
  }

  public static NpmManager getInstance(Project project) {
    return new NpmManager(project);
  }

  public NodePackage getPackageOrThrow() throws ExecutionException {
    File base = new File(project.getBasePath());
    String name = new File(base, "pnpm-lock.yaml").exists() ? "pnpm" : new File(base, "yarn.lock").exists() ? "yarn" : "npm";
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      File executable = new File(dir, name);
      if (executable.isFile()) {
        try {
          // the executable is a link into the package: <package>/bin/<script>
          File script = executable.getCanonicalFile();
          File packageDir = script.getParentFile() != null ? script.getParentFile().getParentFile() : null;
          if (packageDir != null && new File(packageDir, "package.json").isFile()) {
            return new NodePackage(packageDir.getPath());
          }
          return new NodePackage(script.getPath());
        }
        catch (IOException e) {
          throw new ExecutionException("Cannot resolve " + executable, e);
        }
      }
    }
    throw new ExecutionException("No " + name + " found on the PATH");
  }
}
