/*
 * Describes the component column of a table. Cell text is the component's display name, sorting
 * compares display names, and each component gets its own ComponentCellRenderer, which draws icon
 * and styling instead of the plain string.
 */
package com.telralix.iq.idea.ui;

import com.intellij.util.ui.ColumnInfo;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentComparators;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

/**
 * ColumnInfo for {@link Component} values.
 *
 */
public class ComponentColumnInfo
    extends ColumnInfo<Component, String>
{
  public ComponentColumnInfo(final String title) {
    super(title);
  }

  public String getTooltipText() {
    // The same localized text is used for the whole column, independent of any row.
    return I18nBundle.get("componentColumn.tooltip");
  }

  @Override
  public String valueOf(final Component component) {
    return component.getDisplayName();
  }

  @Override
  public Comparator<Component> getComparator() {
    return ComponentComparators.DISPLAY_NAME;
  }

  @Override
  public TableCellRenderer getRenderer(final Component component) {
    return new ComponentCellRenderer(component);
  }
}
