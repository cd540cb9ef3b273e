/*
 * Fills the IDE tool window with panels chosen by whether the project settings are configured, and
 * rebuilds them when those settings change. attach stores the window, then adds either the
 * components and details panels plus an automatic analysis on activation, or the unconfigured
 * panel. reattach clears the stored window and runs attach again. A message-bus subscription bound
 * to the project calls reattach on each configuration change, which does nothing until attach has
 * run once.
 */
package com.telralix.iq.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.telralix.iq.idea.components.ComponentsPanel;
import com.telralix.iq.idea.components.DetailsPanel;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.config.ProjectSettingsListener;
import com.telralix.iq.idea.config.UnconfiguredPanel;
import com.telralix.iq.idea.util.ActionsHelper;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.ProjectComponentSupport;

import javax.annotation.Nullable;

/**
 * {@link ToolWindow} contents.
 */
public class NexusIQToolWindowContents
    extends ProjectComponentSupport
{
  private final ProjectSettings projectSettings;

  /**
   * Null until attach first runs, so reattach ignores settings changes that arrive before then.
   */
  @Nullable
  private ToolWindow toolWindow;

  public NexusIQToolWindowContents(final Project project, final ProjectSettings projectSettings) {
    super(project);
    this.projectSettings = projectSettings;

    // listen for configuration changes and swap-out panel as needed
    project.getMessageBus().connect(project).subscribe(ProjectSettingsListener.TOPIC, new ProjectSettingsListener()
    {
      @Override
      public void configurationChanged() {
        // The bus connection is tied to the project as its disposable, so this listener stops when
        // the project is disposed.
        reattach();
      }
    });
  }

  /**
   * Attach contents to the tool-window.
   */
  public void attach(final ToolWindow toolWindow) {
    // Kept before branching so a later reattach rebuilds this same window.
    this.toolWindow = toolWindow;

    if (projectSettings.isConfigured()) {
      // The components panel is added before the details panel, so its tab comes first.
      setupComponentsPanel(toolWindow);
      setupDetailsPanel(toolWindow);

      // place the tool-window into an initial automatic state
      toolWindow.activate(new Runnable()
      {
        @Override
        public void run() {
          // Runs after activation on every configured attach, including each reattach, so a
          // settings change also starts a fresh analysis.
          ActionsHelper.executeAction("NexusIQ.AnalyzeComponents");
        }
      });
    }
    else {
      setupUnconfiguredPanel(toolWindow);
    }
  }

  /**
   * Re-attach content to the current tool-window.
   */
  public void reattach() {
    if (toolWindow != null) {
      // dump all the state
      ContentManager contentManager = toolWindow.getContentManager();
      // Removing and disposing the old contents first keeps attach from adding a second set of
      // panels beside them.
      contentManager.removeAllContents(true);

      // re-attach
      attach(toolWindow);
    }
  }

  /**
   * Setup {@link UnconfiguredPanel}.
   */
  private void setupUnconfiguredPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    UnconfiguredPanel panel = new UnconfiguredPanel(project);

    String title = I18nBundle.get("unconfiguredPanel.title");

    // The content is created non-lockable.
    Content content = contentManager.getFactory().createContent(panel, title, false);
    contentManager.addContent(content);
  }

  /**
   * Setup {@link ComponentsPanel}.
   */
  private void setupComponentsPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    ComponentsPanel panel = new ComponentsPanel(project);

    String title = I18nBundle.get("componentsPanel.title");

    Content content = contentManager.getFactory().createContent(panel, title, false);
    contentManager.addContent(content);
  }

  /**
   * Setup {@link DetailsPanel}.
   */
  private void setupDetailsPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    // Unlike the other panels, this one receives the content manager.
    DetailsPanel panel = new DetailsPanel(project, contentManager);

    String title = I18nBundle.get("detailsPanel.title");

    Content content = contentManager.getFactory().createContent(panel, title, false);
    contentManager.addContent(content);
  }
}
