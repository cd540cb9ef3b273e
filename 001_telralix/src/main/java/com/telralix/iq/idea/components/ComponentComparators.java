package com.telralix.iq.idea.components;

import java.util.Comparator;

/**
 * Orders of the components table.
 */
public final class ComponentComparators {
  public static final Comparator<Component> DISPLAY_NAME =
      Comparator.comparing(Component::getDisplayName, String.CASE_INSENSITIVE_ORDER);

  public static final Comparator<Component> THREAT = Comparator.comparingInt(c -> c.getThreatLevel().getValue());

  public static final Comparator<Component> MODULE_NAME =
      Comparator.comparing(c -> c.getModule().getName(), String.CASE_INSENSITIVE_ORDER);

  private ComponentComparators() {
  }
}
