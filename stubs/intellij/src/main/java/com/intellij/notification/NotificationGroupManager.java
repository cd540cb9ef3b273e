// Stand-in for the IntelliJ platform's NotificationGroupManager: the notification groups plugin.xml registers.
package com.intellij.notification;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;

public class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  public NotificationGroup getNotificationGroup(String groupId) {
    for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions("com.intellij.notificationGroup")) {
      if (groupId.equals(extension.attribute("id"))) {
        String displayType = extension.attribute("displayType");
        return new NotificationGroup(groupId, NotificationDisplayType.valueOf(displayType == null ? "BALLOON" : displayType),
            true, extension.attribute("toolWindowId"));
      }
    }
    return null;
  }
}
