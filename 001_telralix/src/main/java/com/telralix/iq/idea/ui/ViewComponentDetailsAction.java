/*
 * Context-menu action for the components table that opens match details for the selected row.
 * update() enables it only when a component with a match and no failure is selected.
 * actionPerformed() reads the same selection and shows a warning notification when nothing is
 * selected, when the component is proprietary, or when it has no match identifier. Otherwise it
 * starts a details-loading task off the UI thread. selectedComponent() is also used by
 * FindComponentUsagesAction.
 */
package com.telralix.iq.idea.ui;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.ui.async.LoadComponentDetailsMenuTask;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.NotificationHelper;

import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that displays the details for the match of the selected component
 *
 */
public class ViewComponentDetailsAction
    extends AnAction
{
  private static final Logger log = LoggerFactory.getLogger(ViewComponentDetailsAction.class);

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    Component component = selectedComponent(e);

    if (component == null) {
      // should never happen since the context menu item should not be shown when no item is selected
      NotificationHelper.notifyDefault(I18nBundle.get("action.NexusIQ.ViewComponentDetails.unavailableNote.title"),
          I18nBundle.get("action.NexusIQ.ViewComponentDetails.unavailableNote.content"),
          NotificationType.WARNING, e.getProject());
      return;
    }

    // This check runs before the match check, so a proprietary component gets the proprietary note
    // even when it also has a match.
    if (component.isProprietary()) {
      // nothing to check
      NotificationHelper.notifyDefault(I18nBundle.get("detailsPanel.proprietaryNote.title"),
          I18nBundle.get("detailsPanel.proprietaryNote.content"),
          NotificationType.WARNING, e.getProject());
      return;
    }

    // update() only requires a match, so a match without a component identifier still reaches here
    // enabled and ends in the unknown note below.
    if (component.getMatch() != null && component.getMatch().getComponentIdentifier() != null) {
      try {
        LoadComponentDetailsMenuTask menuTask = new LoadComponentDetailsMenuTask(
            component, e.getProject(), ComponentSummaryPanel.getIqClient());
        // The task runs on a pooled thread, so the request to the server does not block the UI.
        ApplicationManager.getApplication().executeOnPooledThread(menuTask);
      }
      catch (NoSuchAlgorithmException ex) {
        // The checked exception can only come from building the task, so nothing was submitted;
        // the user sees no notification, only this log entry.
        log.warn("Error contacting IQ Server: {}", ex.getMessage());
      }
    }
    else {
      NotificationHelper.notifyDefault(I18nBundle.get("detailsPanel.unknownNote.title"),
          I18nBundle.get("detailsPanel.unknownNote.content"),
          NotificationType.WARNING, e.getProject());
    }
  }

  /**
   * @return the currently selected component in the table
   */
  public static Component selectedComponent(final AnActionEvent e) {
    // The result is null when the event's context component is not a TableView, and also when the
    // table has no selected row.
    TableView<? extends Component> table = null;
    java.awt.Component where = e.getData(PlatformDataKeys.CONTEXT_COMPONENT);
    if (where instanceof TableView) {
      table = (TableView) where;
    }
    return table == null ? null : table.getSelectedObject();
  }

  @Override
  public void update(final @NotNull AnActionEvent e) {
    Component component = ViewComponentDetailsAction.selectedComponent(e);
    // The action is disabled rather than hidden, and a failed analysis disables it even when a
    // match exists.
    e.getPresentation().setEnabled(shouldActionBeEnabled(component));
  }

  private boolean shouldActionBeEnabled(final Component component) {
    return component != null && component.getMatch() != null && component.getFailure() == null;
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Because update() runs on a background thread, it only reads the event data and the selected
    // component.
    return ActionUpdateThread.BGT;
  }
}
