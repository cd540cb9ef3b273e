/*
 * Draws only a ThreatLevel's icon, with its text as the tooltip, so the cell fits the narrow
 * threat column.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.util.ui.JBUI;
import com.telralix.iq.idea.components.ThreatLevel;

import javax.swing.JTable;

/**
 * Shows the icon of a version's threat level.
 */
public class SimpleThreatCellRenderer extends ColoredTableCellRenderer {
  @Override
  protected void customizeCellRenderer(final JTable table, final Object value, final boolean selected,
                                       final boolean hasFocus, final int row, final int column)
  {
    if (value instanceof ThreatLevel) {
      setIcon(((ThreatLevel) value).getIcon());
      setToolTipText(((ThreatLevel) value).getText());
    }
    // No text is appended, so a zero gap and a 14-pixel left inset set where the icon sits. These
    // run for every cell, including cells with other values.
    setIconTextGap(0);
    setIpad(JBUI.insetsLeft(14));
    setTransparentIconBackground(true);
  }
}
