/*
 * Message-bus contract for requests to migrate a component of a given format from one coordinate
 * map to another.
 */
package com.telralix.iq.idea.components;

import com.intellij.util.messages.Topic;

import java.util.Map;

/**
 * Listens for component migration requests on the topic.
 */
public interface MigrateByCoordinatesListener {
    Topic<MigrateByCoordinatesListener> TOPIC = Topic.create("Nexus IQ Component Migrate", MigrateByCoordinatesListener.class);

    void migrate(String format, Map<String, String> oldCoordinates, Map<String, String> newCoordinates);
}
