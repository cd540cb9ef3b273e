// Stand-in for the IntelliJ platform's ApplicationManager: holds the running Application.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static volatile Application application;

  public static Application getApplication() {
    return application;
  }

  public static void setApplication(Application app) {
    application = app;
  }
}
