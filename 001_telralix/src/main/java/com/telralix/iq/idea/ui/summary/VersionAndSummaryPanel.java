/*
 * Lays out a version history panel and a summary panel in one splitter, showing them side by side
 * or stacked as the caller chooses, and exposes both so callers can reach them; the history panel
 * receives the summary panel at construction.
 */
package com.telralix.iq.idea.ui.summary;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.telralix.iq.idea.ui.util.MessageAwarePanel;

import javax.swing.JComponent;

public class VersionAndSummaryPanel
    implements Disposable
{
  private final VersionHistoryPanel versionHistoryPanel;

  private final SummaryPanel summaryPanel;

  private final JComponent jComponent;

  public VersionAndSummaryPanel(final MessageAwarePanel parent, final Project project, final boolean vertical) {
    // Created first because the history panel below takes it as a constructor argument.
    this.summaryPanel = new SummaryPanel(project);
    this.versionHistoryPanel = new VersionHistoryPanel(parent, project, summaryPanel);
    final Splitter splitter = new Splitter(vertical);
    splitter.setFirstComponent(versionHistoryPanel.getComponent());
    splitter.setSecondComponent(summaryPanel.getComponent());
    // Starts with an even split; the minimum sizes set below limit dragging.
    splitter.setProportion(0.5f);
    splitter.setHonorComponentsMinimumSize(true);
    jComponent = splitter;
  }

  public JComponent getComponent() {
    return jComponent;
  }

  public void dispose() {
  }

  public VersionHistoryPanel getVersionHistoryPanel() {
    return versionHistoryPanel;
  }

  public SummaryPanel getSummaryPanel() {
    return summaryPanel;
  }
}
