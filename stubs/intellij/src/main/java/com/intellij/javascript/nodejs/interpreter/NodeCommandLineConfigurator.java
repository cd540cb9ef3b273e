// Stand-in for the IntelliJ platform's NodeCommandLineConfigurator: makes node the executable of a command line.
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;

public interface NodeCommandLineConfigurator {
  void configure(GeneralCommandLine commandLine) throws ExecutionException;

  static NodeCommandLineConfigurator find(NodeJsLocalInterpreter interpreter) {
    return commandLine -> commandLine.setExePath(interpreter.getInterpreterSystemDependentPath());
  }
}
