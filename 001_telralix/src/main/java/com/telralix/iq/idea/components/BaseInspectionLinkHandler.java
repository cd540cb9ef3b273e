/*
 * Shared logic for editor tooltip links that jump to a dependency in the components tool window.
 * It looks up the component by format and name and, when found, shows the window and selects it.
 */
package com.telralix.iq.idea.components;

import com.intellij.codeInsight.highlighting.TooltipLinkHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.ui.ComponentsPanel;
import com.telralix.iq.idea.ui.NexusIQToolWindowFactory;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

abstract public class BaseInspectionLinkHandler extends TooltipLinkHandler {

  /**
   * Returns false, leaving the link unhandled, when either string is empty, the editor has no
   * project, or the panel is absent, not ready or has no matching component.
   */
  protected boolean handleLink(@NotNull final String format, @NotNull final String name, @NotNull final Editor editor) {
    if (StringUtils.isEmpty(format) || StringUtils.isEmpty(name)) {
      return false;
    }

    final Project project = editor.getProject();
    if (project == null) {
      return false;
    }

    final ComponentsPanel componentsPanel = NexusIQToolWindowFactory.findComponentsPanel(project);
    if (componentsPanel != null && componentsPanel.isReady()) {
      Optional<Component> component = componentsPanel.locateComponent(format, name);
      if (component.isPresent()) {
        NexusIQToolWindowFactory.findWindow(project).show();

        componentsPanel.selectComponent(component.get());

        return true;
      }
    }
    return false;
  }
}
