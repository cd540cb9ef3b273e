/*
 * An IDE action that starts a component analysis for the event's project through
 * ComponentAnalysisManager.
 */
package com.telralix.iq.idea.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.telralix.iq.idea.components.ComponentAnalysisManager;

import org.jetbrains.annotations.NotNull;

/**
 * Analyzes the project's components with the IQ server.
 */
public class AnalyzeComponentsAction
    extends AnAction
{
  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    // The project comes straight from the event; the manager does all the work of the analysis.
    ComponentAnalysisManager.getInstance(e.getProject()).analyze();
  }
}
