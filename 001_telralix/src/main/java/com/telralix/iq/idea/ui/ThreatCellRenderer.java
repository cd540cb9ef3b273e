package com.telralix.iq.idea.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ui.ColoredTableCellRenderer;
import com.intellij.util.ui.JBUI;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ThreatLevel;

import javax.swing.JTable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders the threat column to visualize the worst threat for a component.
 *
 */
public class ThreatCellRenderer
    extends ColoredTableCellRenderer
{
  /**
   * Bound to a single component: the icon comes from this field, and the cell value passed in is
   * ignored.
   */
  private final Component component;

  public ThreatCellRenderer(final Component component) {
    this.component = component;
  }

  @Override
  protected void customizeCellRenderer(@NotNull final JTable table,
                                       @Nullable final Object value,
                                       final boolean selected,
                                       final boolean hasFocus,
                                       final int row,
                                       final int column)
  {
    // no append needed, only an icon is shown
    if (component.getFailure() != null) {
      // Order matters: a failure wins over match state, and an unmatched component shows the step
      // icon. Only matched components reach getThreatLevel().
      setIcon(AllIcons.General.Error);
    }
    else if (component.getMatch() == null) {
      setIcon(AllIcons.Process.Step_1);
    }
    else {
      ThreatLevel threatLevel = this.component.getThreatLevel();
      setIcon(threatLevel.getIcon());
    }

    // clean all gaps so the icons are right in the middle
    setIconTextGap(0);
    // alter the left padding to make the column more narrow
    setIpad(JBUI.insetsLeft(14));
    // remove gray background when icon is shown
    setTransparentIconBackground(true);
  }

  /**
   * Returning null suppresses the tooltip for these cells.
   */
  @Override
  public String getToolTipText() {
    // no tooltip for the threat cells
    return null;
  }
}
