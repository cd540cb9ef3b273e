/*
 * Draws a row's popularity as a green bar whose width grows with the number. Each render reads the
 * bundled image, scales it to the value's width and a fixed height, and sets the result as the
 * cell's icon.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.ui.ColoredTableCellRenderer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

public class PopularityCellRenderer
  extends ColoredTableCellRenderer {
  /**
   * An absolute path: a relative one with "../" is not found inside the plug-in's jar.
   */
  private final URL iconUrl = getClass().getResource("/com/telralix/iq/idea/components/green.png");

  @Override
  protected void customizeCellRenderer(@NotNull final JTable table, final Object value, final boolean selected, final boolean hasFocus,
                                       final int row, final int column) {
    // A value that is not an Integer, such as null, gets no icon from this call.
    if (value instanceof Integer) {
      final Icon icon = getResized((Integer) value);
      if (icon != null) {
        setIcon(icon);
      }
    }

    setTransparentIconBackground(true);
  }

  private Icon getResized(final int size) {
    try {
      final BufferedImage image = ImageIO.read(iconUrl);
      // The width is the value plus one, so zero still draws a 1-pixel sliver; a value of 40 gives
      // a 41 by 12 image.
      final Image scaledImage = image.getScaledInstance((size+1), 12,
          Image.SCALE_SMOOTH);
      return new ImageIcon(scaledImage);
    } catch (IOException e) {
      // On a read failure the stack trace is printed and null is returned, so the caller sets no
      // new icon.
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String getToolTipText() {
    return null;
  }
}
