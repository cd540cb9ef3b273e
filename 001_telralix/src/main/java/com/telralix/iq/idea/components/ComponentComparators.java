package com.telralix.iq.idea.components;

import java.util.Comparator;

/**
 * Orders of the components table.
 */
public final class ComponentComparators {
  public static final Comparator<Component> DISPLAY_NAME =
      Comparator.comparing(Component::getDisplayName, String.CASE_INSENSITIVE_ORDER);

  public static final Comparator<Component> THREAT = Comparator.comparingInt(c -> c.getThreatLevel().getValue());

  /** Direct components before transitive ones. */
  public static final Comparator<Component> TRANSITIVE = Comparator.comparing(Component::isTransitive);

  /** In the order of the scopes' declaration; components without a scope last. */
  public static final Comparator<Component> SCOPE =
      Comparator.comparing(Component::getScope, Comparator.nullsLast(Comparator.naturalOrder()));

  public static final Comparator<Component> MODULE_NAME =
      Comparator.comparing(c -> c.getModule().getName(), String.CASE_INSENSITIVE_ORDER);

  private ComponentComparators() {
  }
}
