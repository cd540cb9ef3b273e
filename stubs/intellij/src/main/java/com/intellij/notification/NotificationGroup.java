// Stand-in for the IntelliJ platform's NotificationGroup: makes notifications of one group.
package com.intellij.notification;

public class NotificationGroup {
  private final String displayId;

  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault) {
    this(displayId, displayType, logByDefault, null);
  }

  /**
   * This stub keeps only the id; IntelliJ also uses display type, logging and tool window.
   */
  public NotificationGroup(String displayId, NotificationDisplayType displayType, boolean logByDefault, String toolWindowId) {
    this.displayId = displayId;
  }

  public Notification createNotification(String title, String content, NotificationType type, NotificationListener listener) {
    return new Notification(displayId, title, content, type);
  }

  public Notification createNotification(String content, NotificationType type) {
    return new Notification(displayId, "", content, type);
  }
}
