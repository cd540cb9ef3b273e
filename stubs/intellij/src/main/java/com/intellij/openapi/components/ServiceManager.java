// Stand-in for the IntelliJ platform's ServiceManager: application services by class.
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

public final class ServiceManager {
  private ServiceManager() {
  }

  public static <T> T getService(Class<T> serviceClass) {
    return ApplicationManager.getApplication().getService(serviceClass);
  }
}
