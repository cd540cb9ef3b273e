// Stand-in for the IntelliJ platform's ModuleComponent: old-style module component callbacks.
package com.intellij.openapi.module;

public interface ModuleComponent {
  default void initComponent() {
  }

  default void disposeComponent() {
  }

  default String getComponentName() {
    return getClass().getName();
  }

  default void projectOpened() {
  }

  default void projectClosed() {
  }

  default void moduleAdded() {
  }
}
