// Stand-in for the IntelliJ platform's ApplicationComponent: old-style application component callbacks.
package com.intellij.openapi.components;

public interface ApplicationComponent {
  default void initComponent() {
  }

  default void disposeComponent() {
  }

  default String getComponentName() {
    return getClass().getName();
  }
}
