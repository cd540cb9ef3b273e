package com.telralix.iq.idea.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.list.ListPopupImpl;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentAnalysisManager;
import com.telralix.iq.idea.components.ComponentComparators;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.UserInteraction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListCellRenderer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Finds out in which modules the selected component is used and navigates accordingly
 *
 */
public class FindComponentUsagesAction
    extends AnAction
{
  /**
   * Renders one usage per row: module name and module icon on the left, then scope and transitive
   * marker in gray on the right.
   */
  private static class ListCellRendererImpl
      extends ColoredListCellRendererWithRightAlignedComponent
  {
    @Override
    protected void customizeLeft(final ColoredListCellRenderer<Component> renderer, final Component value) {
      renderer.append(value.getModule().getName());
      renderer.setIcon(AllIcons.Nodes.Module);
    }

    @Override
    protected void customizeRight(final ColoredListCellRenderer<Component> renderer, final Component value) {
      renderer.append(value.getScope().getDisplayName(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
      //
      // when component is transitive then append a 'transitive via...' attribute to title if it has a parent
      // (which means that it's part of an aggregate component)
      //
      if (value.isTransitive()) {
        // add separator for the next tag
        renderer.append(", ", SimpleTextAttributes.GRAYED_ATTRIBUTES);

        // A null or empty via falls back to the plain "transitive" label, so a transitive row
        // always has a marker after the comma.
        String via = value.getTransitiveVia();
        if (StringUtils.isNotEmpty(via)) {
          renderer.append(I18nBundle.get("action.NexusIQ.FindComponentUsages.transitiveVia", via),
              SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
        }
        else {
          renderer.append(I18nBundle.get("action.NexusIQ.FindComponentUsages.transitive"),
              SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
        }
      }

    }
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    // update() shows this action only when the selection is an AggregateComponent, and this cast
    // relies on that.
    AggregateComponent aggregate = (AggregateComponent) ViewComponentDetailsAction.selectedComponent(e);
    if (aggregate == null) {
      return; // should never happen since the context menu item should not be shown when no item is selected
    }

    // Sorting a copy leaves the member order of the aggregate itself untouched.
    List<Component> components = new ArrayList<>(aggregate.getMembers());
    // first sort by module name
    components.sort(ComponentComparators.MODULE_NAME);

    // now create a popup to let the user choose which component to navigate to
    ListPopupStep<Component> step = new BaseListPopupStep<Component>(
        I18nBundle.get("action.NexusIQ.FindComponentUsages.usedByModules"), components)
    {
      @Override
      public PopupStep<?> onChosen(final Component selected, final boolean finalChoice) {
        // navigate once the popup has been closed
        ApplicationManager.getApplication().invokeLater(() -> navigateTo(selected));
        // FINAL_CHOICE closes the popup without a sub-step. Because navigation is queued with
        // invokeLater, the settings window opens after the popup is gone.
        return FINAL_CHOICE;
      }
    };

    Project project = CommonDataKeys.PROJECT.getData(e.getDataContext());
    ListPopup popup = new ListPopupImpl(project, null, step, null)
    {
      protected ListCellRenderer<Component> getListElementRenderer() {
        return new ListCellRendererImpl();
      }
    };
    // show it at the best location for the current context
    RelativePoint point = JBPopupFactory.getInstance().guessBestPopupLocation(e.getDataContext());
    popup.show(point);
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    Component component = ViewComponentDetailsAction.selectedComponent(e);
    // Non-aggregate selections hide the action rather than disable it, which also keeps the cast
    // in actionPerformed valid.
    e.getPresentation().setVisible(component instanceof AggregateComponent);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update() is called off the event dispatch thread, so it only reads the selection and sets
    // visibility.
    return ActionUpdateThread.BGT;
  }

  /**
   * Open module dependency settings window and do selection of the relevant library.
   * Also updates how many times the user navigated.
   */
  private static void navigateTo(final Component selected) {
    // The counter is incremented before navigating, so it counts the attempt even if navigation
    // throws. The map must already hold an entry for NAVIGATION_PERFORMED.
    Project project = selected.getModule().getProject();
    ComponentAnalysisManager.getInstance(project).getUserInteractionCountMap()
        .get(UserInteraction.NAVIGATION_PERFORMED)
        .incrementAndGet();
    selected.getNavigatable().navigate(true);
  }

}
