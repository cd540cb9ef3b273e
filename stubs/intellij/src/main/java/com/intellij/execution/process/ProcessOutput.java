// Stand-in for the IntelliJ platform's ProcessOutput: exit code and captured output of a finished process.
package com.intellij.execution.process;

import java.util.List;

public class ProcessOutput {
  private final String stdout;
  private final String stderr;
  private final int exitCode;

  public ProcessOutput(String stdout, String stderr, int exitCode) {
    this.stdout = stdout;
    this.stderr = stderr;
    this.exitCode = exitCode;
  }

  public String getStderr() {
    return stderr;
  }

  public List<String> getStdoutLines() {
    return stdout.lines().toList();
  }

  public int getExitCode() {
    return exitCode;
  }
}
