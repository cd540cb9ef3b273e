// Stand-in for the IntelliJ platform's JBColor: a colour with a dark-theme variant (the stand-in shows the light one).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
  public static final Color DARK_GRAY = new JBColor(Color.DARK_GRAY, Color.GRAY);
  public static final Color GRAY = new JBColor(Color.GRAY, Color.GRAY);
  public static final Color RED = new JBColor(Color.RED, Color.RED);

  public JBColor(Color regular, Color dark) {
    super(regular.getRGB(), true);
  }

  public JBColor(int regular, int dark) {
    super(regular);
  }
}
