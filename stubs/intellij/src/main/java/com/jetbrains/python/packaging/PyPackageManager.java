// Stand-in for the Python plug-in's PyPackageManager: the packages installed for an SDK's interpreter, as that interpreter lists them (the metadata pip list reads), with their requirements.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PyPackageManager {
  private static final Logger log = LoggerFactory.getLogger(PyPackageManager.class);

  /** One line per installed distribution: name, version, location, required names (extras left out). */
  private static final String LIST = String.join("\n",
      "import importlib.metadata as m, re",
      "for d in m.distributions():",
      "    reqs = [re.match(r'[A-Za-z0-9._-]+', r).group() for r in d.requires or [] if 'extra ==' not in r]",
      "    print(d.metadata['Name'], d.version, d.locate_file(''), ','.join(reqs), sep='\\t')");

  private final Sdk sdk;

  private PyPackageManager(Sdk sdk) {
    this.sdk = sdk;
  }

  public static PyPackageManager getInstance(Sdk sdk) {
    return new PyPackageManager(sdk);
  }

  /** The installed packages, or null when the interpreter cannot list them. */
  public List<PyPackage> getPackages() {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(sdk.getHomePath());
    commandLine.addParameters(List.of("-c", LIST));
    try {
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
      if (output.getExitCode() != 0) {
        log.warn("Cannot list the packages of {}: {}", sdk.getHomePath(), output.getStderr());
        return null;
      }
      List<PyPackage> packages = new ArrayList<>();
      for (String line : output.getStdoutLines()) {
        String[] fields = line.split("\t", -1);
        List<PyRequirement> requirements = new ArrayList<>();
        for (String name : fields[3].split(",")) {
          if (!name.isEmpty()) {
            requirements.add(() -> name);
          }
        }
        packages.add(new PyPackage(fields[0], fields[1], fields[2], requirements));
      }
      return packages;
    }
    catch (ExecutionException e) {
      log.warn("Cannot list the packages of {}", sdk.getHomePath(), e);
      return null;
    }
  }
}
