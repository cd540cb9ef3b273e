/*
 * Supplies the threat column: each row's ThreatLevel, a localized title and tooltip, sorting by
 * the level's integer value, and one renderer shared by all rows.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

/**
 * Custom ColumnInfo, need to hold the Icons
 */
public class SimpleThreatColumnInfo
    extends ColumnInfo<ComponentVersionDetails, ThreatLevel> {
  private final SimpleThreatCellRenderer cellRenderer = new SimpleThreatCellRenderer();

  public SimpleThreatColumnInfo() {
    super(I18nBundle.get("threatColumn.title"));
  }

  @Override
  public String getTooltipText() {
    return I18nBundle.get("threatColumn.tooltip");
  }

  /**
   * The value returned here becomes the cell value that the shared renderer draws.
   */
  @Override
  public ThreatLevel valueOf(final ComponentVersionDetails componentVersionDetails) {
    return componentVersionDetails.getThreatLevel();
  }

  /**
   * Sorts ascending by getValue, so a level with value 1 comes ahead of one with value 3; every
   * row must carry a non-null ThreatLevel.
   */
  @Override
  public Comparator<ComponentVersionDetails> getComparator() {
    // sort by threat level value
    return Comparator.comparingInt(c -> c.getThreatLevel().getValue());
  }

  @Override
  public TableCellRenderer getRenderer(final ComponentVersionDetails componentVersionDetails) {
    return cellRenderer;
  }
}
