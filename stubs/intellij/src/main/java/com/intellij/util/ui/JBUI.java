// Stand-in for the IntelliJ platform's JBUI: insets, borders and theme colours (from the Swing look and feel).
package com.intellij.util.ui;

import java.awt.Color;

import javax.swing.UIManager;

public class JBUI {
  /**
   * Insets and borders here are raw pixels, whereas the platform's JBUI scales them for HiDPI
   * screens.
   */
  public static JBInsets insets(int all) {
    return new JBInsets(all, all, all, all);
  }

  public static JBInsets insets(int topBottom, int leftRight) {
    return new JBInsets(topBottom, leftRight, topBottom, leftRight);
  }

  public static JBInsets insets(int top, int left, int bottom, int right) {
    return new JBInsets(top, left, bottom, right);
  }

  public static JBInsets insetsLeft(int left) {
    return new JBInsets(0, left, 0, 0);
  }

  public static class Borders {
    public static JBEmptyBorder empty(int topBottom, int leftRight) {
      return new JBEmptyBorder(topBottom, leftRight, topBottom, leftRight);
    }

    public static JBEmptyBorder empty(int all) {
      return new JBEmptyBorder(all, all, all, all);
    }

    public static JBEmptyBorder emptyTop(int top) {
      return new JBEmptyBorder(top, 0, 0, 0);
    }
  }

  public static class CurrentTheme {
    public static class Table {
      public static final Color BACKGROUND = color("Table.background", Color.WHITE);
    }

    public static class Tree {
      public static final Color BACKGROUND = color("Tree.background", Color.WHITE);
    }

    private static Color color(String key, Color fallback) {
      Color color = UIManager.getColor(key);
      return color != null ? color : fallback;
    }
  }
}
