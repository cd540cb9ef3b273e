/*
 * Fills the project's tool window with the components panel or, when project settings are not
 * configured, the unconfigured panel, and rebuilds it whenever a settings-change message arrives.
 * attach records the window, subscribes to settings changes once per window and adds the fitting
 * panel. reattach clears the window's contents and runs attach again on the same window. When the
 * settings are configured, activating the window also starts the component analysis action.
 * dispose clears both fields, after which reattach does nothing.
 */
package com.telralix.iq.idea;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.telralix.iq.idea.components.ComponentsPanel;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.config.ProjectSettingsListener;
import com.telralix.iq.idea.config.UnconfiguredPanel;
import com.telralix.iq.idea.ui.ActionsHelper;
import com.telralix.iq.idea.util.I18nBundle;

@Service
public final class NexusIQToolWindowContents implements Disposable {

  private Project project;

  private ToolWindow toolWindow;

  public NexusIQToolWindowContents(final Project project) {
    this.project = project;
  }

  public void attach(final ToolWindow newToolWindow) {
    // The subscription is tied to the tool window's disposable, so the listener stops once the
    // window is disposed. It is made once per tool window: reattach calls attach with the same one.
    if (this.toolWindow != newToolWindow) {
      project.getMessageBus().connect(newToolWindow.getDisposable())
          .subscribe(ProjectSettingsListener.TOPIC, new ProjectSettingsListener() {
            @Override
            public void configurationChanged() {
              reattach();
            }
          });
    }
    // Stored only after the comparison above, so a later reattach, which passes the same window,
    // skips the subscription.
    this.toolWindow = newToolWindow;
    ProjectSettings settings = ProjectSettings.getInstance(project);
    if (settings.isConfigured()) {
      setupComponentsPanel(newToolWindow);
      // The analysis action is the activation callback, so it runs only once the window has been
      // activated.
      newToolWindow.activate(() -> ActionsHelper.executeAction("NexusIQ.AnalyzeComponents"));
    } else {
      setupUnconfiguredPanel(newToolWindow);
    }
  }

  public void reattach() {
    if (null != toolWindow) {
      ContentManager contentManager = toolWindow.getContentManager();
      // Clearing first keeps attach from adding a second panel next to the old one.
      contentManager.removeAllContents(true); // removes and disposes contents
      attach(toolWindow);
    }
  }

  private void setupUnconfiguredPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    UnconfiguredPanel unconfiguredPanel = new UnconfiguredPanel(project);
    String title = I18nBundle.get("unconfiguredPanel.title");
    Content content = contentManager.getFactory()
        .createContent(unconfiguredPanel, title, false);
    contentManager.addContent(content);
  }

  private void setupComponentsPanel(final ToolWindow toolWindow) {
    ContentManager contentManager = toolWindow.getContentManager();
    ComponentsPanel componentsPanel = new ComponentsPanel(project);
    String title = I18nBundle.get("componentsPanel.title");
    Content content = contentManager.getFactory()
        .createContent(componentsPanel, title, false);
    contentManager.addContent(content);
  }


  @Override
  public void dispose() {
    project = null;
    toolWindow = null;
  }
}
