/*
 * Renders the threat column's header with the table header's default renderer, so it matches the
 * other headers, then replaces the title with a centred warning icon and moves the title into the
 * tooltip.
 */
package com.telralix.iq.idea.ui;

import com.intellij.icons.AllIcons;
import com.telralix.iq.idea.util.I18nBundle;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header of the narrow threat column: an icon, the column title as tooltip.
 */
public class ThreatColumnHeaderRenderer implements TableCellRenderer {
  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected,
                                                 final boolean hasFocus, final int row, final int column)
  {
    // An empty string is passed as the value so that no title text is drawn. The cast requires the
    // default header renderer to return a JLabel.
    JLabel label = (JLabel) table.getTableHeader().getDefaultRenderer()
        .getTableCellRendererComponent(table, "", selected, hasFocus, row, column);
    label.setIcon(AllIcons.General.Warning);
    label.setHorizontalAlignment(JLabel.CENTER);
    label.setToolTipText(I18nBundle.get("threatColumn.tooltip"));
    return label;
  }
}
