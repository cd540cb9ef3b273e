// Stand-in for the IntelliJ platform's ListTableModel: a table model over a list of items, one ColumnInfo per column, with an initial sort.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo<Item, ?>[] columns;
  private List<Item> items;
  private final int sortColumn;
  private final SortOrder sortOrder;

  public ListTableModel(ColumnInfo[] columns, List<Item> items, int sortColumn, SortOrder sortOrder) {
    this.columns = columns;
    this.items = new ArrayList<>(items);
    this.sortColumn = sortColumn;
    this.sortOrder = sortOrder;
  }

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?>... columns) {
    this(columns, new ArrayList<>(), 0, SortOrder.ASCENDING);
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() {
    return columns;
  }

  public int getSortColumn() {
    return sortColumn;
  }

  public SortOrder getSortOrder() {
    return sortOrder;
  }

  public List<Item> getItems() {
    // Returns the live list, which callers can change without any table event, whereas the
    // platform returns an unmodifiable view.
    return items;
  }

  public void setItems(List<Item> items) {
    this.items = new ArrayList<>(items);
    fireTableDataChanged();
  }

  public void addRows(Collection<? extends Item> rows) {
    int first = items.size();
    items.addAll(rows);
    if (!rows.isEmpty()) {
      fireTableRowsInserted(first, items.size() - 1);
    }
  }

  public Item getItem(int index) {
    return items.get(index);
  }

  public int indexOf(Item item) {
    return items.indexOf(item);
  }

  @Override
  public int getRowCount() {
    return items.size();
  }

  @Override
  public int getColumnCount() {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) {
    return columns[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columns[column].getColumnClass();
  }

  @Override
  public Object getValueAt(int row, int column) {
    return columns[column].valueOf(items.get(row));
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return columns[column].isCellEditable(items.get(row));
  }
}
