/*
 * Holds two IDEA notification groups, one shown in a tool window and one as balloons, each built
 * lazily on the first call to its accessor and reused on later calls.
 */
package com.telralix.iq.idea.util;

import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.util.NotNullLazyValue;

import org.jetbrains.annotations.NotNull;

/**
 * Notification helpers.
 *
 */
public class NotificationHelper {

  /**
   * Notification group with tool-window display type.
   */
  private static final NotNullLazyValue<NotificationGroup> analysisGroup = new NotNullLazyValue<NotificationGroup>() {
    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    protected NotificationGroup compute() {
      // The true flag turns on logging of these notifications, and the last argument names the
      // tool window they are shown in.
      return new NotificationGroup(
          "Nexus IQ: Analysis", NotificationDisplayType.TOOL_WINDOW, true, "Nexus IQ");
    }
  };

  public static NotificationGroup analysisGroup() {
    return analysisGroup.getValue();
  }

  /**
   * Notification group with balloon display type.
   */
  private static final NotNullLazyValue<NotificationGroup> defaultGroup = new NotNullLazyValue<NotificationGroup>() {
    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    protected NotificationGroup compute() {
      // Same logging flag, but no tool window id, since these notifications appear as balloons.
      return new NotificationGroup("Nexus IQ", NotificationDisplayType.BALLOON, true);
    }
  };

  public static NotificationGroup defaultGroup() {
    return defaultGroup.getValue();
  }

}
