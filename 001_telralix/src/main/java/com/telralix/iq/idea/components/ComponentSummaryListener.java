package com.telralix.iq.idea.components;

import com.intellij.util.messages.Topic;

/**
 * Listens for {@link ComponentSummaryListener} to topic.
 */
public interface ComponentSummaryListener {
    /**
     * Subscribers are told to show the summary for the dependency currently selected in the tree
     * panel.
     */
    Topic<ComponentSummaryListener> TOPIC = Topic.create("Nexus IQ Component Summary", ComponentSummaryListener.class);

    /**
     * Show component summary for the user selected dependency on the dependency tree panel
     */
    void showComponentSummary();
}
