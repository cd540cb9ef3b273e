/*
 * Holds two notification groups, each built lazily on first use and then shared: one sends
 * analysis results to a tool window and the other shows balloons. The notify methods create a
 * notification in the matching group and post it to the given project.
 */
package com.telralix.iq.idea.util;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;

import org.jetbrains.annotations.NotNull;

/**
 * {@link NotificationGroup} helper.
 *
 */
public class NotificationHelper
{
  /**
   * Notification group for analysis related content.
   */
  private static final NotNullLazyValue<NotificationGroup> analysisGroup = new NotNullLazyValue<NotificationGroup>() {
    @NotNull
    @Override
    protected NotificationGroup compute() {
      // Tool-window display binds this group to the tool window id given last, and the true flag
      // asks the platform to also log these notifications.
      return new NotificationGroup(
          "Nexus IQ: Analysis",
          NotificationDisplayType.TOOL_WINDOW,
          true,
          "Nexus IQ" // toolWindowId
      );
    }
  };

  public static NotificationGroup analysisGroup() {
    return analysisGroup.getValue();
  }

  /**
   * Notification group for default content.
   */
  private static final NotNullLazyValue<NotificationGroup> defaultGroup = new NotNullLazyValue<NotificationGroup>() {
    @NotNull
    @Override
    protected NotificationGroup compute() {
      // Same logging flag, but shown as balloons and bound to no tool window.
      return new NotificationGroup(
          "Nexus IQ",
          NotificationDisplayType.BALLOON,
          true
      );
    }
  };

  public static NotificationGroup defaultGroup() {
    return defaultGroup.getValue();
  }

  /**
   * Shows an analysis result in the tool window's notification group.
   */
  public static void notifyAnalysis(final String content, final NotificationType type, final Project project) {
    // Analysis notifications get an empty title and only content, with no listener attached.
    analysisGroup().createNotification("", content, type, null).notify(project);
  }

  /**
   * Shows a balloon notification.
   */
  public static void notifyDefault(final String title, final String content, final NotificationType type,
                                   final Project project)
  {
    // The caller supplies the title, and no listener is attached.
    defaultGroup().createNotification(title, content, type, null).notify(project);
  }
}
