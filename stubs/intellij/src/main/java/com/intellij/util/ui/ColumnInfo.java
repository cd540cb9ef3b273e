// Stand-in for the IntelliJ platform's ColumnInfo: one column of a ListTableModel (name, value, renderer, comparator, width).
package com.intellij.util.ui;

import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
  private final String name;

  public ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract Aspect valueOf(Item item);

  public Comparator<Item> getComparator() {
    return null;
  }

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public String getTooltipText() {
    return null;
  }

  public String getPreferredStringValue() {
    return null;
  }

  public int getWidth(JTable table) {
    return -1;
  }

  public Class<?> getColumnClass() {
    return String.class;
  }

  public boolean isCellEditable(Item item) {
    return false;
  }
}
