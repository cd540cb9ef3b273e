/*
 * Draws a table cell from the Component given at construction, not from the cell value: its icon,
 * its name (gray italic when transitive), and a grayed version suffix.
 */
package com.telralix.iq.idea.components;

import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JTable;

/**
 * Render a component for a list cell.
 */
public class ComponentCellRenderer
    extends ColoredTableCellRenderer
{
  private final Component component;

  public ComponentCellRenderer(final Component component) {
    this.component = component;
  }

  @Override
  protected void customizeCellRenderer(final JTable table, final Object value, final boolean selected, final boolean hasFocus, final int row, final int column) {
    setIcon(component.getIcon());
    setTransparentIconBackground(true);

    if (component.isTransitive()) {
      append(component.getName(), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
    }
    else {
      append(component.getName());
    }

    // The version is omitted only when it equals "UNKNOWN". For example, name "foo" with version
    // "1.0" shows "foo - 1.0", while version "UNKNOWN" shows just "foo".
    if (!"UNKNOWN".equals(component.getVersion())) {
      append(" - " + component.getVersion(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
  }

  @Override
  public String getToolTipText() {
    // Tooltips are disabled
    return null;
  }
}
