/*
 * Fetches a required component from an IDEA component manager by class, failing fast instead of
 * returning null.
 */
package com.telralix.iq.idea.util;

import com.google.common.base.Preconditions;
import com.intellij.openapi.components.ComponentManager;

/**
 * IDEA component helpers.
 *
 */
public class ComponentHelper {

  public static <T> T requireComponent(final ComponentManager componentManager, final Class<T> type) {
    T component = componentManager.getComponent(type);
    // A null lookup throws IllegalStateException naming the requested class.
    Preconditions.checkState(component != null, "Missing component: %s", type.getName());
    return component;
  }

}
