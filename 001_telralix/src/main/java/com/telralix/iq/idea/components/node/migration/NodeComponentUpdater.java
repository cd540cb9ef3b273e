/*
 * Runs the package manager's install command in one module directory, using runCommand from
 * BasePackageManagerExecutor with the Node interpreter and package given at construction. The
 * output lines are only logged, and only at debug level. A failure reaches the caller as
 * ExecutionException.
 */
package com.telralix.iq.idea.components.node.migration;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.telralix.iq.idea.components.node.BasePackageManagerExecutor;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeComponentUpdater
    extends BasePackageManagerExecutor
    implements ComponentUpdater
{
  private static final Logger log = LoggerFactory.getLogger(NodeComponentUpdater.class);

  private final File workingDir;

  public NodeComponentUpdater(final NodeJsLocalInterpreter nodeJsLocalInterpreter,
                              final NodePackage nodePackage,
                              final File workingDir)
  {
    super(nodeJsLocalInterpreter, nodePackage);
    this.workingDir = workingDir;
  }

  @Override
  public void updateComponents()
      throws ExecutionException
  {
    log.debug("Updating Node components in: {} ...", workingDir);
    // workingDir decides which module's dependencies are installed, and the returned list holds
    // the command's output lines.
    List<String> commandOutput = runCommand(workingDir, getInstallCommand());
    // The check skips walking the output when debug logging is off.
    if (log.isDebugEnabled()) {
      commandOutput.forEach(log::debug);
    }
  }

  /**
   * Each call builds a new list holding just the install argument, so a caller that changes it
   * does not affect later runs.
   */
  protected LinkedList<String> getInstallCommand() {
    LinkedList<String> arguments = new LinkedList<>();
    arguments.add("install");
    return arguments;
  }
}
