// Stand-in for the IntelliJ platform's ToolWindowManagerListener: told when a tool window changes (shown, hidden, moved).
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

public interface ToolWindowManagerListener {
  Topic<ToolWindowManagerListener> TOPIC = Topic.create("tool window events", ToolWindowManagerListener.class);

  default void stateChanged(ToolWindowManager toolWindowManager) {
  }
}
