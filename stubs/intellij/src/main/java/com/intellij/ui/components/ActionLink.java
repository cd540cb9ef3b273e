// Stand-in for the IntelliJ platform's ActionLink: a button that looks like a hyperlink.
package com.intellij.ui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class ActionLink extends JButton {
  public ActionLink(String text, ActionListener listener) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addActionListener(listener);
  }

  public ActionLink(String text) {
    this(text, e -> { });
  }

  /** An icon after the text; the text stays the action command the listeners read. */
  public void setExternalLinkIcon() {
    setIcon(com.intellij.openapi.util.IconLoader.placeholder("Ide.External_link_arrow"));
    setHorizontalTextPosition(LEADING);
  }
}
