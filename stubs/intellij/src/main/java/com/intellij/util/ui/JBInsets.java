// Stand-in for the IntelliJ platform's JBInsets: insets (the stand-in does not scale for HiDPI).
package com.intellij.util.ui;

import java.awt.Insets;

public class JBInsets extends Insets {
  public JBInsets(int top, int left, int bottom, int right) {
    super(top, left, bottom, right);
  }
}
