// Stand-in for the IntelliJ platform's ApplicationInfo: name and build of the running IDE (the stand-in's own).
package com.intellij.openapi.application;

import com.intellij.openapi.util.BuildNumber;

public class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();

  public static ApplicationInfo getInstance() {
    return INSTANCE;
  }

  public BuildNumber getBuild() {
    return new BuildNumber("IC", System.getProperty("idea.build", "243.0"));
  }
}
