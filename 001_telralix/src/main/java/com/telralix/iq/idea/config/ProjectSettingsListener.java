package com.telralix.iq.idea.config;

import com.intellij.util.messages.Topic;

/**
 * Told when the project settings are set.
 */
public interface ProjectSettingsListener {
  Topic<ProjectSettingsListener> TOPIC = Topic.create("IQ Project Settings", ProjectSettingsListener.class);

  void configurationChanged();
}
