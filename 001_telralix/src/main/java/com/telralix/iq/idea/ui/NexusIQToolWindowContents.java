package com.telralix.iq.idea.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.config.ProjectSettingsListener;
import com.telralix.iq.idea.config.UnconfiguredPanel;
import com.telralix.iq.idea.util.I18nBundle;

/**
 * Hosts the panels that show up in the Nexus IQ tool window.
 *
 */
@Service( Service.Level.PROJECT )
public final class NexusIQToolWindowContents
    implements Disposable
{

  /**
   * Project-level service: one instance per project, bound to a tool window through attach().
   */
  private Project project;

  private ToolWindow toolWindow;

  public NexusIQToolWindowContents(final Project project) {
    this.project = project;
  }

  /**
   * The listener is connected to the tool window's disposable, so it stops when the window is
   * disposed.
   */
  public void attach(final ToolWindow toolWindow) {
    // listen to changes in the configuration when tool-window is active (once per tool window:
    // reattach() calls attach() again with the same window)
    if (this.toolWindow != toolWindow) {
      this.project.getMessageBus()
          .connect(toolWindow.getDisposable())
          .subscribe(ProjectSettingsListener.TOPIC, new ProjectSettingsListener()
          {
            @Override
            public void configurationChanged() {
              reattach();
            }
          });
    }
    this.toolWindow = toolWindow;
    // launch one or other panel dependent on configuration
    if (ProjectSettings.getInstance(this.project).isConfigured()) {
      setupComponentsPanel(toolWindow);
      // refresh components panel
      toolWindow.activate(() -> ActionsHelper.executeAction("NexusIQ.AnalyzeComponents"));
    }
    else {
      setupUnconfiguredPanel(toolWindow);
    }
  }

  /**
   * Attaches the right things to the tool window based on the configuration status
   */
  public void reattach() {
    // The tool window is null before attach() and after dispose(); configuration changes then do
    // nothing.
    if (this.toolWindow != null) {
      ContentManager contentManager = this.toolWindow.getContentManager();
      // Old panels are removed and disposed before attach() adds the panel for the new
      // configuration. Only one content stays, and findComponentsPanel reads index 0.
      contentManager.removeAllContents(/* dispose */true);
      attach(this.toolWindow);
    }
  }

  /**
   * Sets up the UI for a not-yet-configured project.
   */
  private void setupUnconfiguredPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    UnconfiguredPanel panel = new UnconfiguredPanel(this.project);
    String title = I18nBundle.get("unconfiguredPanel.title");
    Content content = contentManager.getFactory().createContent(panel, title, false);
    contentManager.addContent(content);
  }

  /**
   * Sets up the "normal" results UI once the configuration is set.
   */
  private void setupComponentsPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    ComponentsPanel panel = new ComponentsPanel(this.project);
    String title = I18nBundle.get("componentsPanel.title");
    Content content = contentManager.getFactory().createContent(panel, title, false);
    contentManager.addContent(content);
  }

  /**
   * Releases the references to the project and the tool window.
   */
  @Override
  public void dispose() {
    // Once toolWindow is null, reattach() returns early, so the cleared project is not used again.
    this.project = null;
    this.toolWindow = null;
  }
}
