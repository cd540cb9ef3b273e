/*
 * Renders one version cell from the ComponentVersionDetails held at construction, not from the
 * cell value. It shows the version text with an artifact icon, plus a gray italic note marking the
 * in-use version or a suggested remediation, and a favorite icon for a golden suggestion.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.icons.AllIcons;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleTextAttributes;
import com.telralix.iq.idea.components.ComponentVersionDetails;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;

/**
 * CellRenderer for versions, shows GreyFont note if its in use or suggested
 */
public class VersionCellRenderer
    extends ColoredTableCellRenderer {
  private static final SimpleTextAttributes GRAY_ITALIC_ATTR = new SimpleTextAttributes(
      SimpleTextAttributes.STYLE_ITALIC, JBColor.DARK_GRAY);

  private final ComponentVersionDetails componentVersionDetails;

  public VersionCellRenderer(final ComponentVersionDetails componentVersionDetails) {
    this.componentVersionDetails = componentVersionDetails;
  }

  @Override
  protected void customizeCellRenderer(@NotNull final JTable table, final Object value, final boolean selected,
                                       final boolean hasFocus, final int row, final int column) {
    setTransparentIconBackground(true);
    append(componentVersionDetails.getVersion());

    setIcon(AllIcons.Nodes.Artifact);

    // In use takes priority over suggested, so an in-use row that is also golden keeps the
    // artifact icon and shows only the in-use note.
    if (componentVersionDetails.isInUse()) {
      append(" - in use", GRAY_ITALIC_ATTR);
    } else if (componentVersionDetails.getRemediationType() != null) {
      append(" - suggested", GRAY_ITALIC_ATTR);
      if (componentVersionDetails.isGolden()) {
        setIcon(AllIcons.Nodes.Favorite);
      }
    }
  }

  @Override
  public String getToolTipText() {
    // The tooltip follows the same priority: in use first, then the remediation type text itself,
    // otherwise no tooltip.
    if (componentVersionDetails.isInUse()) {
      return "currently in use";
    }
    return componentVersionDetails.getRemediationType() != null
            ? componentVersionDetails.getRemediationType()
            : null;
  }
}
