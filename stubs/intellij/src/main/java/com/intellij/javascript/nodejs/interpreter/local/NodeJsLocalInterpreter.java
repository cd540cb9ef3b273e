// Stand-in for the IntelliJ platform's NodeJsLocalInterpreter: a node executable on this machine.
package com.intellij.javascript.nodejs.interpreter.local;

public class NodeJsLocalInterpreter {
  private final String path;

  public NodeJsLocalInterpreter(String path) {
    this.path = path;
  }

  public String getInterpreterSystemDependentPath() {
    return path;
  }
}
