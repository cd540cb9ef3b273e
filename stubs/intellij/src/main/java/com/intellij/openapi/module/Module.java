// Stand-in for the IntelliJ platform's Module: a part of the project with its own folder, services and libraries.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

public interface Module extends ComponentManager {
  String getName();

  Project getProject();
}
