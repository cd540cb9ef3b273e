/*
 * Centered label that shows a message with an optional icon over a semi-transparent background.
 * set and reset swap the content. updateUI rebuilds both colors from the tree colors whenever the
 * look and feel changes.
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
 * Message label with light transparent background.
 *
 */
public class MessageLabel
    extends JBLabel
{
  public MessageLabel(@NotNull final String text, @Nullable final Icon icon) {
    super(text, icon, SwingConstants.CENTER);
    // The label must be opaque for its translucent background to be painted at all.
    setOpaque(true);
  }

  public MessageLabel () {
    this("", null);
  }

  @Override
  public void updateUI() {
    Color bg = UIUtil.getTreeBackground();
    // An alpha of 180 out of 255 keeps the tree color partly see-through.
    setBackground(ColorUtil.toAlpha(bg, 180));
    Color fg = UIUtil.getTreeForeground();
    setForeground(ColorUtil.toAlpha(fg, 180));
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
