// Stand-in for the IntelliJ platform's ColoredTableCellRenderer: a table cell drawn by a SimpleColoredComponent.
package com.intellij.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class ColoredTableCellRenderer extends SimpleColoredComponent implements TableCellRenderer {
  protected abstract void customizeCellRenderer(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column);

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
    clear();
    setBackground(selected ? table.getSelectionBackground() : table.getBackground());
    setForeground(selected ? table.getSelectionForeground() : table.getForeground());
    setFont(table.getFont());
    customizeCellRenderer(table, value, selected, hasFocus, row, column);
    return this;
  }
}
