/*
 * Draws a centred icon-only cell for one component's policy status: an error icon on failure, a
 * step icon when unmatched, otherwise its threat-level icon.
 */
package com.telralix.iq.idea.components;

import com.intellij.icons.AllIcons;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Policy {@link ThreatLevel} cell renderer.
 */
@SuppressWarnings("serial")
public class ThreatCellRenderer
    extends DefaultTableCellRenderer
{
  /**
   * The icon follows this component, not the cell value, so one renderer instance serves one
   * component.
   */
  private final Component component;

  public ThreatCellRenderer(final Component component) {
    this.component = component;
  }

  @Override
  public java.awt.Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    // An empty string replaces value so the label shows no text.
    JLabel label = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
    if (component.getFailure() != null) {
      label.setIcon(AllIcons.General.Error);
    }
    else if (component.getMatch() == null) {
      label.setIcon(AllIcons.Process.Step_1);
    }
    else {
      ThreatLevel threatLevel = component.getThreatLevel();
      label.setIcon(threatLevel.getIcon());
    }
    label.setHorizontalAlignment(SwingConstants.CENTER);

    return label;
  }

  @Override
  public String getToolTipText() {
    // Null keeps the cell free of a tooltip.
    return null;
  }
}
