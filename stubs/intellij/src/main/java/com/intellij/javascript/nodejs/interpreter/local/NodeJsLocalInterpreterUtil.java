// Stand-in for the IntelliJ platform's NodeJsLocalInterpreterUtil: the node executables on the PATH.
package com.intellij.javascript.nodejs.interpreter.local;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NodeJsLocalInterpreterUtil {
  private NodeJsLocalInterpreterUtil() {
  }

  public static List<File> detectAllLocalInterpreters() {
    List<File> result = new ArrayList<>();
    for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
      for (String name : new String[]{"node", "node.exe"}) {
        File node = new File(dir, name);
        if (node.isFile() && node.canExecute() && !result.contains(node)) {
          result.add(node);
        }
      }
    }
    return result;
  }
}
