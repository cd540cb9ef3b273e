// Stand-in for the IntelliJ platform's TableView: a JTable over a ListTableModel, sorted and rendered by its ColumnInfos.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.StatusText;

import java.awt.Graphics;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class TableView<Item> extends JTable {
  private final StatusText emptyText = new StatusText(this) { };

  public TableView(ListTableModel<Item> model) {
    super(model);
    setFillsViewportHeight(true);
    ItemSorter<Item> sorter = new ItemSorter<>(model);
    ColumnInfo<Item, ?>[] columns = model.getColumnInfos();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getComparator() != null) {
        sorter.setComparator(i, columns[i].getComparator());
      }
      // Widths come only from getWidth, and getPreferredStringValue is never read here, though the
      // platform's TableView sizes columns from it.
      int width = columns[i].getWidth(this);
      if (width > 0) {
        getColumnModel().getColumn(i).setPreferredWidth(width);
        getColumnModel().getColumn(i).setMaxWidth(width);
      }
    }
    if (model.getSortColumn() >= 0 && model.getSortColumn() < columns.length) {
      sorter.setSortKeys(List.of(new RowSorter.SortKey(model.getSortColumn(), model.getSortOrder())));
    }
    sorter.setSortsOnUpdates(true);
    setRowSorter(sorter);
  }

  /** Sorts columns that have a comparator by their items, the others by their values. */
  private static final class ItemSorter<Item> extends TableRowSorter<ListTableModel<Item>> {
    ItemSorter(ListTableModel<Item> model) {
      super(model);
      setModelWrapper(new ModelWrapper<>() {
        @Override
        public ListTableModel<Item> getModel() {
          return model;
        }

        @Override
        public int getColumnCount() {
          return model.getColumnCount();
        }

        @Override
        public int getRowCount() {
          return model.getRowCount();
        }

        @Override
        public Object getValueAt(int row, int column) {
          return model.getColumnInfos()[column].getComparator() != null ? model.getItem(row) : model.getValueAt(row, column);
        }

        @Override
        public Integer getIdentifier(int row) {
          return row;
        }
      });
    }
  }

  @Override
  protected JTableHeader createDefaultTableHeader() {
    return new JTableHeader(columnModel) {
      @Override
      public String getToolTipText(java.awt.event.MouseEvent event) {
        int column = columnAtPoint(event.getPoint());
        return column < 0 ? null : getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getTooltipText();
      }
    };
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>) getModel();
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    TableCellRenderer renderer = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(getRow(row));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }

  public Item getRow(int row) {
    return getListTableModel().getItem(convertRowIndexToModel(row));
  }

  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getRow(row);
  }

  public void setSelection(Collection<Item> selection) {
    clearSelection();
    for (Item item : selection) {
      addSelection(item);
    }
  }

  public void addSelection(Object item) {
    @SuppressWarnings("unchecked")
    int index = getListTableModel().indexOf((Item) item);
    if (index >= 0) {
      int row = convertRowIndexToView(index);
      if (row >= 0) {
        addRowSelectionInterval(row, row);
        scrollRectToVisible(getCellRect(row, 0, true));
      }
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getRowCount() == 0) {
      emptyText.paint(this, g);
    }
  }
}
