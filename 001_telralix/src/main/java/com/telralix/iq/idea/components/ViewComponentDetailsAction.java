/*
 * Asks the project to show details for the component selected in a component table by publishing
 * on the DetailsListener topic. It warns with a notification when nothing is selected. update
 * enables the action only for a selection that has a match and no failure, the same state in which
 * ThreatCellRenderer shows a threat-level icon.
 */
package com.telralix.iq.idea.components;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.NotificationHelper;

import org.jetbrains.annotations.NotNull;

public class ViewComponentDetailsAction
    extends AnAction
{
  @Override
  public void actionPerformed(@NotNull final AnActionEvent event) {
    Component component = selectedComponent(event);
    if (component != null) {
      // syncPublisher delivers the call to the topic's subscribers before returning.
      event.getProject().getMessageBus().syncPublisher(DetailsListener.TOPIC)
          .showComponentDetails(component);
    }
    else {
      NotificationHelper.defaultGroup()
          .createNotification(
              I18nBundle.get("action.NexusIQ.ViewComponentDetails.unavailableNote.title"),
              I18nBundle.get("action.NexusIQ.ViewComponentDetails.unavailableNote.content"),
              NotificationType.WARNING, null)
          .notify(event.getProject());
    }
  }

  @SuppressWarnings("unchecked")
  private static Component selectedComponent(final AnActionEvent event) {
    TableView<? extends Component> table = (TableView<? extends Component>) event.getData(PlatformDataKeys.CONTEXT_COMPONENT);
    return table == null ? null : table.getSelectedObject();
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    Component component = selectedComponent(event);
    event.getPresentation().setEnabled(shouldActionBeEnabled(component));
  }

  private boolean shouldActionBeEnabled(final Component component) {
    // Example: a component with a match but a non-null failure stays disabled, as does one not yet
    // matched.
    return component != null && (component.getMatch() != null && component.getFailure() == null);
  }
}
