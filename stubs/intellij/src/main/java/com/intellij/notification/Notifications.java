// Stand-in for the IntelliJ platform's Notifications topic: notifications shown for a project go out on its message bus.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

public interface Notifications {
  Topic<Notifications> TOPIC = Topic.create("Notifications", Notifications.class);

  void notify(Notification notification);
}
