package com.telralix.iq.idea.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the right tool window depending on whether the
 * project has already been configured.
 *
 */
public class NexusIQToolWindowFactory
    implements ToolWindowFactory
{

  /**
   * findWindow looks the tool window up by this ID.
   */
  public static final String TOOL_WINDOW_ID = "Nexus IQ";

  @Override
  public void init(final ToolWindow toolWindow) {
    // The icon is chosen by the theme in use and loaded relative to this class.
    toolWindow.setStripeTitle(I18nBundle.get("toolwindow.stripeTitle"));
    // set correct icon
    if (PluginCapabilitiesProvider.getInstance().isDarkThemeInUse()) {
      toolWindow.setIcon(IconLoader.getIcon("lifecycle_dark.svg", getClass()));
    }
    else {
      toolWindow.setIcon(IconLoader.getIcon("lifecycle.svg", getClass()));
    }
  }

  /**
   * Attaches to a new tool window contents manager for the new tool window.
   */
  @Override
  public void createToolWindowContent(final Project project, @NotNull final ToolWindow toolWindow) {
    // The per-project service holds the window so configuration changes can rebuild its contents
    // later.
    NexusIQToolWindowContents contents = project.getService(NexusIQToolWindowContents.class);
    contents.attach(toolWindow);
  }

  /**
   * Returns null when no tool window with this ID exists in the project.
   */
  public static ToolWindow findWindow(Project project) {
    return ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
  }

  /**
   * The {@link ComponentsPanel} will only be available once the plugin has been configured
   * and the existence of a project to scan is known.
   *
   * @param project currently open IntelliJ project
   * @return the {@link ComponentsPanel} or <code>null</code> if it is not yet present.
   */
  public static ComponentsPanel findComponentsPanel(Project project) {
    ToolWindow toolWindow = findWindow(project);
    // Reads the content manager without forcing its creation; it stays null until the window
    // content has been built.
    ContentManager contentManager = toolWindow.getContentManagerIfCreated();
    if (contentManager == null) {
      return null;
    }
    // Index 0 may hold the unconfigured panel instead, which is why the instanceof check below
    // returns null for it.
    Content componentsPanelContent = contentManager.getContent(0); // there is only 1 content at this point
    if (componentsPanelContent == null) {
      return null;
    }
    JComponent displayedComponent = componentsPanelContent.getComponent();
    return displayedComponent instanceof ComponentsPanel ? ((ComponentsPanel) displayedComponent) : null;
  }

}
