// Stand-in for the IntelliJ platform's ScrollPaneFactory.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Makes plain Swing JScrollPane objects, unlike the platform, which makes JBScrollPane.
 */
public final class ScrollPaneFactory {
  private ScrollPaneFactory() {
  }

  public static JScrollPane createScrollPane(Component view, int vertical, int horizontal) {
    return new JScrollPane(view, vertical, horizontal);
  }

  public static JScrollPane createScrollPane(Component view) {
    return new JScrollPane(view);
  }

  public static JScrollPane createScrollPane(Component view, boolean withoutBorder) {
    JScrollPane pane = new JScrollPane(view);
    if (withoutBorder) {
      pane.setBorder(null);
    }
    return pane;
  }
}
