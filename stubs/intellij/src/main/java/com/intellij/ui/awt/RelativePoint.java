// Stand-in for the IntelliJ platform's RelativePoint: a point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;

public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

  public Point getScreenPoint() {
    Point screen = new Point(point);
    if (component != null && component.isShowing()) {
      Point origin = component.getLocationOnScreen();
      screen.translate(origin.x, origin.y);
    }
    return screen;
  }
}
