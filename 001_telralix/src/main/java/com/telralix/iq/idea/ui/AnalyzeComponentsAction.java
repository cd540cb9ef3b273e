package com.telralix.iq.idea.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.components.ComponentAnalysisManager;

/**
 * Starts the analysis of the project's components ("NexusIQ.AnalyzeComponents").
 */
public class AnalyzeComponentsAction extends AnAction
{
  @Override
  public void actionPerformed(final AnActionEvent e) {
    Project project = e.getProject();
    if (project != null) {
      ComponentAnalysisManager.getInstance(project).analyze();
    }
  }
}
