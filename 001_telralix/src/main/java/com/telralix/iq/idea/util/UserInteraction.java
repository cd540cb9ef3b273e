/*
 * Names user interactions, each carrying a snake_case key. getName returns that key, not the
 * constant's name().
 */
package com.telralix.iq.idea.util;

public enum UserInteraction {
  RECOMMENDED_LINK_CLICKED("recommended_link_clicks"),
  VERSION_HISTORY_CLICKED("version_history_clicks"),
  NAVIGATION_PERFORMED("navigation_clicks"),
  MIGRATION_PERFORMED("migration_clicks"),
  ;

  private final String name;

  UserInteraction(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
