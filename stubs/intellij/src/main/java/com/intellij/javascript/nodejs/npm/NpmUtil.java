// Stand-in for the IntelliJ platform's NpmUtil: the CLI script of a package manager package.
package com.intellij.javascript.nodejs.npm;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;

import java.io.File;

public final class NpmUtil {
  private NpmUtil() {
  }

  public static String getValidNpmCliJsFilePath(NodePackage nodePackage, NodeJsLocalInterpreter interpreter) throws ExecutionException {
    File dir = new File(nodePackage.getSystemDependentPath());
    for (String script : new String[]{"bin/npm-cli.js", "bin/yarn.js", "bin/pnpm.cjs", "bin/pnpm.js"}) {
      File file = new File(dir, script);
      if (file.isFile()) {
        return file.getPath();
      }
    }
    throw new ExecutionException("No CLI script in " + dir);
  }
}
