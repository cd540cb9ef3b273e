// Stand-in for the IntelliJ platform's ProjectManagerListener: callbacks as projects open.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
  default void projectOpened(Project project) {
  }
}
