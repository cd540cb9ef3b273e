/*
 * Draws one table cell for a component fixed at construction: the icon, then either the flavor
 * label or the name with an optional version, then an unresolved marker. The table's passed value
 * is ignored and the stored component is always drawn, which is why the column creates a fresh
 * renderer per component.
 */
package com.telralix.iq.idea.ui;

import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentFlavor;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * Renderer for {@link Component} values.
 *
 */
public class ComponentCellRenderer
    extends ColoredTableCellRenderer
{
  private final Component component;

  public ComponentCellRenderer(final Component component) {
    this.component = component;
  }

  @Override
  protected void customizeCellRenderer(@NotNull final JTable table,
                                       final Object value,
                                       final boolean selected,
                                       final boolean hasFocus,
                                       final int row,
                                       final int column)
  {
    setIcon(component.getIcon());
    setTransparentIconBackground(true);

    // Flavors show only their flavor text, with no name or version.
    if (component instanceof ComponentFlavor)
    {
      append(((ComponentFlavor) component).getFlavor());
    }
    else {
      // Transitive components are grayed so that direct dependencies stand out.
      if (component.isTransitive()) {
        append(component.getName(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
      }
      else {
        append(component.getName());
      }

      // skip version if unknown, only show known versions
      if (!"UNKNOWN".equals(component.getVersion())) {
        // Name "foo" with version "1.2" renders as "foo - 1.2", the version part gray; a version
        // of exactly "UNKNOWN" leaves the name alone.
        append(" - " + component.getVersion(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
      }
    }

    // highlight unresolved components
    if (!component.isResolved()) {
      // This also applies to flavors, so a flavor can read as "label - unresolved", with the last
      // word in error style.
      append(" - ", SimpleTextAttributes.GRAYED_ATTRIBUTES);
      append("unresolved", SimpleTextAttributes.ERROR_ATTRIBUTES);
    }
  }

  /**
   * Disable tool-tip, JTable does not support html for tool-tips and the recipe to enabling it is ugly.
   */
  @Override
  public String getToolTipText() {
    return null;
  }
}
