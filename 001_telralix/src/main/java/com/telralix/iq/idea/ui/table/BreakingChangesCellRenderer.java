/*
 * A table renderer that draws a BreakingChanges value with its icon and text; any other value
 * leaves the cell empty.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.ui.ColoredTableCellRenderer;
import com.telralix.iq.idea.components.BreakingChanges;

import javax.swing.JTable;

/**
 * Shows a version's breaking changes as icon and text.
 */
public class BreakingChangesCellRenderer extends ColoredTableCellRenderer {
  @Override
  protected void customizeCellRenderer(final JTable table, final Object value, final boolean selected,
                                       final boolean hasFocus, final int row, final int column)
  {
    if (value instanceof BreakingChanges) {
      setIcon(((BreakingChanges) value).getIcon());
      append(((BreakingChanges) value).getText());
    }
    // Runs for every cell, whatever its value, so the icon background setting is the same on each
    // row.
    setTransparentIconBackground(true);
  }
}
