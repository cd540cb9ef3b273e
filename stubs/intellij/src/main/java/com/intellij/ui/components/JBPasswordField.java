// Stand-in for the IntelliJ platform's JBPasswordField: a password field showing a grey hint while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import java.awt.Graphics;

import javax.swing.JPasswordField;

public class JBPasswordField extends JPasswordField {
  private final StatusText emptyText = new StatusText(this) { };

  public StatusText getEmptyText() {
    return emptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    JBTextField.paintEmptyText(this, emptyText, g);
  }
}
