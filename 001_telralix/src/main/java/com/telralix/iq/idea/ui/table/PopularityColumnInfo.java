/*
 * Supplies the popularity column: each row's popularity integer, a localized title and tooltip,
 * natural-order sorting, and the bar renderer.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

public class PopularityColumnInfo
    extends ColumnInfo<ComponentVersionDetails, Integer> {
  /**
   * One renderer instance serves all rows because it draws only from the cell value.
   */
  private final PopularityCellRenderer cellRenderer = new PopularityCellRenderer();

  public PopularityColumnInfo() {
    super(I18nBundle.get("popularityColumn.title"));
  }

  @Nullable
  @Override
  public Integer valueOf(final ComponentVersionDetails componentVersionDetails) {
    return componentVersionDetails.getPopularity();
  }

  @Override
  public String getTooltipText() {
    return I18nBundle.get("popularityColumn.tooltip");
  }

  @Override
  public Comparator<ComponentVersionDetails> getComparator() {
    // Uses Integer's natural order, ascending, so a popularity of 12 sorts before 40.
    return Comparator.comparing(ComponentVersionDetails::getPopularity);
  }

  @Override
  public TableCellRenderer getRenderer(final ComponentVersionDetails componentVersionDetails) {
    return cellRenderer;
  }
}
