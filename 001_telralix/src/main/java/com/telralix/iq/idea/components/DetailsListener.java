package com.telralix.iq.idea.components;

import com.intellij.util.messages.Topic;
import com.telralix.clm.dto.model.component.ComponentIdentifier;

public interface DetailsListener
{
  /**
   * Publishers and subscribers must use this same topic instance to exchange component-detail
   * requests on the message bus.
   */
  Topic<DetailsListener> TOPIC = Topic.create("Nexus IQ Component Details", DetailsListener.class);

  void showComponentDetails(final Component component);

  void showComponentDetails(final String name,
                            final ComponentIdentifier componentIdentifier,
                            final String scope,
                            final String via,
                            final boolean transitive);
}
