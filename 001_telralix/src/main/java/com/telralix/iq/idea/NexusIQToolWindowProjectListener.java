/*
 * Listens for project events but reacts to none: opening a project runs an empty handler.
 */
package com.telralix.iq.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;

import org.jetbrains.annotations.NotNull;

public final class NexusIQToolWindowProjectListener implements ProjectManagerListener {

  @Override
  public void projectOpened(@NotNull final Project project) {
  }
}
