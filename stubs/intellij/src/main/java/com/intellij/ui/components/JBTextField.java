// Stand-in for the IntelliJ platform's JBTextField: a text field showing a grey hint while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class JBTextField extends JTextField {
  private final StatusText emptyText = new StatusText(this) { };

  public StatusText getEmptyText() {
    return emptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    paintEmptyText(this, emptyText, g);
  }

  static void paintEmptyText(JTextComponent field, StatusText emptyText, Graphics g) {
    // Only an empty document decides here, and the hint is drawn as a plain grey string, unlike
    // the platform's StatusText, which lays out its own styled fragments.
    if (field.getDocument().getLength() == 0) {
      Insets insets = field.getInsets();
      FontMetrics metrics = g.getFontMetrics(field.getFont());
      g.setColor(Color.GRAY);
      g.setFont(field.getFont());
      g.drawString(emptyText.getText(), insets.left,
          insets.top + (field.getHeight() - insets.top - insets.bottom + metrics.getAscent() - metrics.getDescent()) / 2);
    }
  }
}
