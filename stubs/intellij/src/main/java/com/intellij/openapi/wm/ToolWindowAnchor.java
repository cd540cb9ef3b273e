// Stand-in for the IntelliJ platform's ToolWindowAnchor: the side of the window a tool window sits on.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
  public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
  public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");

  private final String text;

  private ToolWindowAnchor(String text) {
    this.text = text;
  }

  public static ToolWindowAnchor fromText(String text) {
    for (ToolWindowAnchor anchor : new ToolWindowAnchor[]{TOP, LEFT, BOTTOM, RIGHT}) {
      if (anchor.text.equals(text)) {
        return anchor;
      }
    }
    // Unknown text gives LEFT in this stub, while IntelliJ throws.
    return LEFT;
  }

  @Override
  public String toString() {
    return text;
  }
}
