/*
 * Centered, opaque Swing label that shows a message with an optional icon in tree colours made
 * partly transparent; set and reset swap its content in place.
 */
package com.telralix.iq.idea.util;

import com.intellij.ui.ColorUtil;
import com.intellij.ui.components.JBLabel;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Message label.
 *
 */
public class MessageLabel
    extends JBLabel
{
  public MessageLabel(final @NotNull String message, final @Nullable Icon icon) {
    super(message, icon, SwingConstants.CENTER);
    // Opacity is needed for the background colour to be painted at all.
    setOpaque(true);
  }

  public MessageLabel() {
    this("", null);
  }

  @Override
  public void updateUI() {
    Color c;

    c = UIUtil.getTreeBackground();
    // An alpha of 180 out of 255 leaves the tree background about 70% opaque.
    setBackground(ColorUtil.toAlpha(c, 180));

    c = UIUtil.getTreeForeground();
    setForeground(ColorUtil.toAlpha(c, 180));

    super.updateUI();
  }

  public void set(final String message, final Icon icon) {
    setText(message);
    setIcon(icon);
  }

  public void reset() {
    setText("");
    setIcon(null);
  }
}
