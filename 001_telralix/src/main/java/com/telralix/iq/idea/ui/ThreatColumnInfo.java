package com.telralix.iq.idea.ui;

import com.intellij.util.ui.ColumnInfo;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentComparators;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Column for showing the highest threat value
 *
 */
public class ThreatColumnInfo extends ColumnInfo<Component, ThreatLevel>
{

  public ThreatColumnInfo() {
    super(I18nBundle.get("threatColumn.title"));
  }

  /**
   * @return the tooltip text that should appear when the mouse hovers over the column header
   */
  @Override
  public String getTooltipText() {
    return I18nBundle.get("threatColumn.tooltip");
  }

  /**
   * Return the desired width for the column.
   *
   * @return the column width, in pixels
   */
  @Override
  public int getWidth(final JTable table) {
    // Fixed at 34 pixels, wide enough for the icon after the 14 pixel left padding set in
    // ThreatCellRenderer.
    return 34;
  }

  /**
   * Extract the data value for the column from the given component.
   *
   * @param item The component to extract data from.
   * @return the value for this column
   */
  @Override
  public ThreatLevel valueOf(final Component item) {
    return item.getThreatLevel();
  }

  /**
   * The {@link java.util.Comparator} to use when comparing values for the column
   *
   * @return the comparator
   */
  @Override
  public Comparator<Component> getComparator() {
    // Sorting uses the component comparator, not a comparison of the ThreatLevel values from
    // valueOf().
    return ComponentComparators.THREAT;
  }

  @Override
  public TableCellRenderer getRenderer(final Component component) {
    // A new renderer is created per call because each renderer holds the component of its row.
    return new ThreatCellRenderer(component);
  }
}
