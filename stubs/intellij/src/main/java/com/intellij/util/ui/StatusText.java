// Stand-in for the IntelliJ platform's StatusText: the text an empty component shows.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.UIManager;

public abstract class StatusText {
  private final Component owner;
  private String text = "";

  protected StatusText(Component owner) {
    this.owner = owner;
  }

  protected StatusText() {
    this(null);
  }

  public StatusText setText(String text) {
    this.text = text == null ? "" : text;
    if (owner != null) {
      owner.repaint();
    }
    return this;
  }

  public String getText() {
    return text;
  }

  /**
   * Draws unconditionally, centred 24 pixels down, unlike the platform's StatusText, which checks
   * whether its status is visible.
   */
  public void paint(Component component, Graphics g) {
    g.setColor(Color.GRAY);
    int width = g.getFontMetrics().stringWidth(text);
    g.drawString(text, Math.max(4, (component.getWidth() - width) / 2), 24);
  }

  public static Color getTreeBackground() {
    return UIManager.getColor("Tree.background");
  }

  public static Color getTreeForeground() {
    return UIManager.getColor("Tree.foreground");
  }
}
