/*
 * Supplies the version table's breaking-changes column: each row's BreakingChanges value, a
 * localized title and tooltip, sorting by that value's integer, and one renderer shared by all
 * rows.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.telralix.iq.idea.components.BreakingChanges;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

/**
 * Column showing the breaking changes of a version
 */
public class BreakingChangesColumnInfo
  extends ColumnInfo<ComponentVersionDetails, BreakingChanges>
{
  private final BreakingChangesCellRenderer breakingChangesCellRenderer = new BreakingChangesCellRenderer();

  public BreakingChangesColumnInfo() {
    super(I18nBundle.get("breakingChangesColumn.title"));
  }

  @Nullable
  @Override
  public BreakingChanges valueOf(final ComponentVersionDetails componentVersionDetails) {
    return componentVersionDetails.getBreakingChanges();
  }

  @Override
  public String getTooltipText() {
    return I18nBundle.get("breakingChangesColumn.tooltip");
  }

  @Override
  public Comparator<ComponentVersionDetails> getComparator() {
    // Sorts ascending by the integer from getValue, so a row whose value is 2 comes before one
    // whose value is 5; every row must carry a non-null BreakingChanges for this to work.
    return Comparator.comparingInt(c -> c.getBreakingChanges().getValue());
  }

  @Override
  public TableCellRenderer getRenderer(final ComponentVersionDetails componentVersionDetails) {
    return breakingChangesCellRenderer;
  }

}
