/*
 * Defines a message-bus contract for displaying component details: publishers get a proxy for
 * TOPIC and call one of three methods, which reaches every subscribed implementation. Callers can
 * pass a whole Component, a format with coordinate list, or separate Maven parts.
 */
package com.telralix.iq.idea.components;

import com.intellij.util.messages.Topic;

import java.util.List;

public interface DetailsListener
{
  /**
   * Publishers and subscribers must share this one Topic instance to reach each other.
   */
  Topic<DetailsListener> TOPIC = Topic.create("Nexus IQ Component Details", DetailsListener.class);

  void showComponentDetails(final Component component);

  void showComponentDetails(final String appId,
                            final String format,
                            final List<String> coordinates,
                            final String hash,
                            final String matchState,
                            final boolean proprietary);

  void showMavenComponentDetails(final String appId,
                                 final String groupId,
                                 final String artifactId,
                                 final String version,
                                 final String classifier,
                                 final String extension,
                                 final String hash,
                                 final String matchState,
                                 final String filename,
                                 final boolean proprietary);
}
