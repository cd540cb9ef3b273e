package com.telralix.iq.idea.components.node;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.interpreter.NodeCommandLineConfigurator;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.npm.NpmUtil;
import com.intellij.javascript.nodejs.util.NodePackage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for command-line executors.
 * Takes the responsibility to define an abstract command-line, which launch a point a node component installer.
 * The node component installer can be a package manager like {@code NPM}, {@code Yarn}, {@code pnpm} ... etc
 */
public abstract class BasePackageManagerExecutor {

  private static final Logger log = LoggerFactory.getLogger(BasePackageManagerExecutor.class);

  protected final NodeJsLocalInterpreter nodeJsLocalInterpreter;
  protected final NodePackage nodePackage;

  public BasePackageManagerExecutor(final NodeJsLocalInterpreter nodeJsLocalInterpreter,
                                    final NodePackage nodePackage) {
    this.nodeJsLocalInterpreter = nodeJsLocalInterpreter;
    this.nodePackage = nodePackage;
  }

  /**
   * Execute the command with the given command line arguments.
   *
   * @param workingDir  directory in which the command is executed
   * @param commandArgs command line arguments
   * @return list of output lines
   */
  protected @NotNull List<String> runCommand(final File workingDir, final List<String> commandArgs)
      throws ExecutionException {

    final GeneralCommandLine commandLine = createCommandLine(workingDir, commandArgs);
    final CapturingProcessHandler processHandler = new CapturingProcessHandler(commandLine);
    final ProcessOutput output = processHandler.runProcess();

    // A nonzero exit is only logged, and stdout is still returned, so callers receive whatever was
    // printed even on failure. Failure to start the process throws ExecutionException instead.
    if (output.getExitCode() != 0) {
      log.warn("cmd: '{}' - exit code: {}, workingDir: {}, \nerror: {}",
          commandLine.getCommandLineString(), output.getExitCode(), workingDir, output.getStderr());
    }
    return output.getStdoutLines();
  }

  /**
   * Creates the command line. The command line will depend on the command to execute and the injected binary.
   */
  protected GeneralCommandLine createCommandLine(final File workingDir, final List<String> commandArgs)
      throws ExecutionException {

    final GeneralCommandLine generalCommandLine = new GeneralCommandLine();
    // CONSOLE makes the child inherit the parent environment, so the package manager sees the same
    // PATH and variables as a terminal would.
    generalCommandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
    generalCommandLine.withCharset(StandardCharsets.UTF_8);
    // putIfAbsent keeps any value the user already set. These variables keep ANSI color codes out
    // of the captured stdout lines.
    final Map<String, String> env = generalCommandLine.getEnvironment();
    env.putIfAbsent("DEBUG_COLORS", "false");
    env.putIfAbsent("COLORTERM", "false");
    env.putIfAbsent("FORCE_COLOR", "false");
    env.putIfAbsent("npm_config_color", "never");

    // With a null workingDir, the default working directory of the command line is used.
    if (workingDir != null) {
      generalCommandLine.withWorkDirectory(workingDir);
    }

    final String executablePath = getValidExecutablePath();
    log.debug("Node package manager path: {}", executablePath);

    // Script entry points cannot run on their own. The Node configurator sets the interpreter as
    // the executable, and the script becomes its first parameter, e.g. node .../npm-cli.js
    // followed by commandArgs.
    if (executablePath.endsWith(".js") || executablePath.endsWith(".cjs")) {
      NodeCommandLineConfigurator.find(nodeJsLocalInterpreter).configure(generalCommandLine);
      generalCommandLine.addParameter(executablePath);

    } else if (executablePath.endsWith(".cmd")) {
      generalCommandLine.setExePath("cmd.exe");
      generalCommandLine.addParameter("/c");
      generalCommandLine.addParameter(executablePath);

    } else {
      generalCommandLine.setExePath(executablePath);
    }
    // Arguments always follow the executable or script path.
    generalCommandLine.addParameters(commandArgs);
    return generalCommandLine;
  }

  /**
   * Get a valid path location for the node package manager executable
   *
   * @return the file path as string
   */
  private String getValidExecutablePath() throws ExecutionException {

    // Any exception from the IDE's detection triggers a file-system fallback instead of failing at
    // once.
    try {
      return NpmUtil.getValidNpmCliJsFilePath(nodePackage, nodeJsLocalInterpreter);

    } catch (final Exception ex) {
      log.info("Automatic detection of the package manager executable failed: {}", ex.getMessage());

      // Try to fix the problem from the file system
      final String name = nodePackage.getName();
      final String nodePackagePath = nodePackage.getSystemIndependentPath();
      final File filePath = new File(nodePackagePath);

      // A file path is accepted if it is a script, a .cmd wrapper or executable. The canonical
      // path resolves links, so a bin link into a package's script yields the script's real path.
      if (filePath.isFile()) {
        try {
          // Here is either an access not allowed or the path is really not an executable path
          final String canonicalPath = filePath.getCanonicalPath();
          if (canonicalPath.endsWith(".js") || canonicalPath.endsWith(".cjs") || canonicalPath
              .endsWith(".cmd") || new File(canonicalPath).canExecute()) {
            return canonicalPath;
          }
          log.warn("Not an executable path: {}", canonicalPath);

        } catch (final IOException e) {
          log.warn("Cannot get the canonical path: {}", e.getMessage());
        }
      } else if (nodePackagePath.contains(File.separator + "lib" + File.separator)
          && nodePackagePath.endsWith(name)) {

        // This is a directory, try to resolve default location for these supported package manager
        if ("npm".equals(name)) {
          return new File(filePath, "bin/npm-cli.js").getAbsolutePath();

        } else if ("yarn".equals(name)) {
          return new File(filePath, "bin/yarn.js").getAbsolutePath();

        } else if ("pnpm".equals(name)) {
          return new File(filePath, "bin/pnpm.cjs").getAbsolutePath();
        }
      }
      // Reached whenever every fallback fails, including a rejected or unresolvable file path.
      throw new ExecutionException("Cannot detect a valid path for the '" + name + "' binary");
    }
  }
}
