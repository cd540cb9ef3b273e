// Stand-in for the IntelliJ platform's GeneralCommandLine: an executable, its parameters, work directory and environment.
package com.intellij.execution.configurations;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String exePath;
  private final List<String> parameters = new ArrayList<>();
  private final Map<String, String> environment = new LinkedHashMap<>();
  private File workDirectory;
  /**
   * Defaults to UTF-8 here; the platform class defaults to the system charset.
   */
  private Charset charset = StandardCharsets.UTF_8;
  private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;

  public void setExePath(String exePath) {
    this.exePath = exePath;
  }

  public void addParameter(String parameter) {
    parameters.add(parameter);
  }

  public void addParameters(List<String> parameters) {
    this.parameters.addAll(parameters);
  }

  public Map<String, String> getEnvironment() {
    return environment;
  }

  public GeneralCommandLine withWorkDirectory(File workDirectory) {
    this.workDirectory = workDirectory;
    return this;
  }

  public GeneralCommandLine withCharset(Charset charset) {
    this.charset = charset;
    return this;
  }

  public Charset getCharset() {
    return charset;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    this.parentEnvironmentType = type;
    return this;
  }

  public List<String> getCommandLineList() {
    List<String> command = new ArrayList<>();
    command.add(exePath);
    command.addAll(parameters);
    return command;
  }

  public String getCommandLineString() {
    return String.join(" ", getCommandLineList());
  }

  public Process createProcess() throws java.io.IOException {
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList());
    // SYSTEM and CONSOLE both inherit this JVM's environment here, where the platform may load a
    // shell environment for CONSOLE.
    if (parentEnvironmentType == ParentEnvironmentType.NONE) {
      builder.environment().clear();
    }
    builder.environment().putAll(environment);
    if (workDirectory != null) {
      builder.directory(workDirectory);
    }
    return builder.start();
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
