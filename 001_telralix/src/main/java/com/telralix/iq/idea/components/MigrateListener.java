package com.telralix.iq.idea.components;

import com.intellij.util.messages.Topic;

/**
 * Listens for component migration requests on the topic.
 */
public interface MigrateListener {
    Topic<MigrateListener> TOPIC = Topic.create("Nexus IQ Component Migrate", MigrateListener.class);

    /**
     * Identifies the component by name and moves it from the old version string to the new one.
     */
    void migrate(String componentName, String oldVersion, String newVersion);
}
