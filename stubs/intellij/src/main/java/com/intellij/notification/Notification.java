// Stand-in for the IntelliJ platform's Notification: a message of a notification group, shown in the project's status bar.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import org.slf4j.LoggerFactory;

public class Notification {
  private final String groupId;
  private final String title;
  private final String content;
  private final NotificationType type;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this.groupId = groupId;
    this.title = title;
    this.content = content;
    this.type = type;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getTitle() {
    return title;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }

  public void notify(Project project) {
    LoggerFactory.getLogger(Notification.class).info("[{}] {}: {} {}", groupId, type, title, content);
    // A null or disposed project only gets the log line here; IntelliJ publishes such
    // notifications on the application's message bus.
    if (project != null && !project.isDisposed()) {
      project.getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
    }
  }

  @Override
  public String toString() {
    return type + " " + title + ": " + content;
  }
}
