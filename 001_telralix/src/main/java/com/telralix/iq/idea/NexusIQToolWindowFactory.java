/*
 * Builds the tool window for the platform. init sets its stripe title and icon, and
 * createToolWindowContent hands the window to the project-level contents service, which chooses
 * and maintains its panels.
 */
package com.telralix.iq.idea;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.telralix.iq.idea.util.I18nBundle;

import org.jetbrains.annotations.NotNull;

public class NexusIQToolWindowFactory implements ToolWindowFactory {

  public static final String TOOL_WINDOW_ID = "Nexus IQ";

  @Override
  public void init(final ToolWindow toolWindow) {
    toolWindow.setStripeTitle(I18nBundle.get("toolwindow.stripeTitle"));
    toolWindow.setIcon(IconLoader.getIcon("iq-13x13.png", getClass()));
  }

  @Override
  public void createToolWindowContent(final Project project, @NotNull final ToolWindow toolWindow) {
    NexusIQToolWindowContents windowContent =
        project.getService(NexusIQToolWindowContents.class);
    windowContent.attach(toolWindow);
  }

  /**
   * Looks the window up by TOOL_WINDOW_ID, so the result is null when no window with that id is
   * registered for the project.
   */
  public static ToolWindow findWindow(final Project project) {
    return ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID);
  }
}
