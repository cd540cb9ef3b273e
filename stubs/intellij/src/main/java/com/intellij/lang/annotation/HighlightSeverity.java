// Stand-in for the IntelliJ platform's HighlightSeverity.
package com.intellij.lang.annotation;

public final class HighlightSeverity {
  /**
   * Only WARNING exists here; IntelliJ also defines ERROR, INFORMATION and more.
   */
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING");

  private final String name;

  private HighlightSeverity(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
