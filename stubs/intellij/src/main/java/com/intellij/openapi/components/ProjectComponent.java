// Stand-in for the IntelliJ platform's ProjectComponent: old-style project component callbacks.
package com.intellij.openapi.components;

public interface ProjectComponent {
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
}
