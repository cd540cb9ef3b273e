/*
 * Message bus topic and callback announcing that a message panel's Cancel button was clicked.
 */
package com.telralix.iq.idea.ui.util;

import com.intellij.util.messages.Topic;

public interface MessagePanelActionListener {

  Topic<MessagePanelActionListener> TOPIC = Topic.create("Message panel action listener", MessagePanelActionListener.class);

  void cancelButtonClicked();
}
