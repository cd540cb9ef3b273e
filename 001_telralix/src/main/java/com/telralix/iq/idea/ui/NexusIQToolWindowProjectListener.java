/*
 * Listens for projects being opened, but its projectOpened callback is empty, so opening a project
 * triggers nothing.
 */
package com.telralix.iq.idea.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;

import org.jetbrains.annotations.NotNull;

public final class NexusIQToolWindowProjectListener implements ProjectManagerListener
{

  @Override
  public void projectOpened(@NotNull Project project) {
  }

}
