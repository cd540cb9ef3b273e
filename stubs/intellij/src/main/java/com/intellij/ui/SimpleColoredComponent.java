// Stand-in for the IntelliJ platform's SimpleColoredComponent: an icon and text fragments, each in its own style.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class SimpleColoredComponent extends JComponent {
  private final List<String> fragments = new ArrayList<>();
  private final List<SimpleTextAttributes> attributes = new ArrayList<>();
  private Icon icon;
  private int iconTextGap = 2;
  private Insets ipad = new Insets(1, 2, 1, 2);

  public SimpleColoredComponent() {
    setOpaque(true);
    setFont(UIManager.getFont("Label.font"));
  }

  public final void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public final void append(String fragment, SimpleTextAttributes attributes) {
    fragments.add(fragment == null ? "" : fragment);
    this.attributes.add(attributes);
    repaint();
  }

  public void clear() {
    fragments.clear();
    attributes.clear();
    icon = null;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIconTextGap(int gap) {
    this.iconTextGap = gap;
  }

  public void setIpad(Insets ipad) {
    this.ipad = ipad;
  }

  /**
   * The argument is ignored here, whereas the platform component uses it to decide whether the
   * icon's background is painted.
   */
  public void setTransparentIconBackground(boolean transparent) {
  }

  /** The text of all fragments. */
  @Override
  public String toString() {
    return String.join("", fragments);
  }

  @Override
  public Dimension getPreferredSize() {
    FontMetrics metrics = getFontMetrics(getFont());
    int width = ipad.left + ipad.right + (icon != null ? icon.getIconWidth() + iconTextGap : 0);
    for (int i = 0; i < fragments.size(); i++) {
      width += getFontMetrics(font(attributes.get(i))).stringWidth(fragments.get(i));
    }
    int height = Math.max(metrics.getHeight(), icon != null ? icon.getIconHeight() : 0) + ipad.top + ipad.bottom;
    return new Dimension(width, height);
  }

  private Font font(SimpleTextAttributes attributes) {
    return getFont().deriveFont(attributes.getStyle());
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    int x = ipad.left;
    if (icon != null) {
      icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
      x += icon.getIconWidth() + iconTextGap;
    }
    for (int i = 0; i < fragments.size(); i++) {
      g.setFont(font(attributes.get(i)));
      Color color = attributes.get(i).getFgColor();
      g.setColor(color != null ? color : getForeground());
      FontMetrics metrics = g.getFontMetrics();
      g.drawString(fragments.get(i), x, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
      x += metrics.stringWidth(fragments.get(i));
    }
  }
}
