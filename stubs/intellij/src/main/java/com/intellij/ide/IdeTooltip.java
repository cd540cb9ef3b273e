// Stand-in for the IntelliJ platform's IdeTooltip: a tooltip component to show at a point of a component.
package com.intellij.ide;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;

public class IdeTooltip {
  private final Component component;
  private final Point point;
  private final JComponent tipComponent;

  public IdeTooltip(Component component, Point point, JComponent tipComponent) {
    this.component = component;
    this.point = point;
    this.tipComponent = tipComponent;
  }

  public Component getComponent() {
    return component;
  }

  public Point getPoint() {
    return point;
  }

  public JComponent getTipComponent() {
    return tipComponent;
  }
}
