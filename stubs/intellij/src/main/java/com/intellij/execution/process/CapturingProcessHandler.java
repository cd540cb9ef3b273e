// Stand-in for the IntelliJ platform's CapturingProcessHandler: starts the process and captures its output until it ends.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public class CapturingProcessHandler {
  private final Process process;
  private final GeneralCommandLine commandLine;

  public CapturingProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
    this.commandLine = commandLine;
    try {
      this.process = commandLine.createProcess();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run " + commandLine.getCommandLineString() + ": " + e.getMessage(), e);
    }
  }

  public ProcessOutput runProcess() {
    CompletableFuture<String> stderr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
    String stdout = read(process.getInputStream());
    try {
      return new ProcessOutput(stdout, stderr.join(), process.waitFor());
    }
    catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
      return new ProcessOutput(stdout, stderr.getNow(""), -1);
    }
  }

  private String read(InputStream in) {
    try {
      return new String(in.readAllBytes(), commandLine.getCharset());
    }
    catch (IOException e) {
      return "";
    }
  }
}
