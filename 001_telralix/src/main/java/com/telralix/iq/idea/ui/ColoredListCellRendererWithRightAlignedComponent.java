/*
 * Renders a list row for a component as two colored text cells side by side in one shared panel: a
 * left renderer stretched across the center and a right renderer pinned to the east edge. Each row
 * request refills that panel. Both inner renderers hand their text to the two overridable hooks,
 * which do nothing here, so a subclass supplies the content.
 */
package com.telralix.iq.idea.ui;

import com.intellij.ui.ColoredListCellRenderer;
import com.telralix.iq.idea.components.Component;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Base class implementing ColoredListCellRenderer with support for a second "renderer" aligned to the right
 */
public class ColoredListCellRendererWithRightAlignedComponent
    implements ListCellRenderer<Component>
{
  /**
   * One panel is reused for every row, so the returned component is only valid until the next row
   * is rendered.
   */
  private final JComponent panel = new JPanel(new BorderLayout());

  /**
   * Passes itself to the hook, so the subclass appends text and attributes directly onto this
   * renderer for the current row.
   */
  private final ColoredListCellRenderer<Component> leftRenderer = new ColoredListCellRenderer<Component>() {
    @Override
    protected void customizeCellRenderer(@NotNull JList list, Component value, int index, boolean selected, boolean hasFocus) {
      customizeLeft(this, value);
    }
  };

  private final ColoredListCellRenderer<Component> rightRenderer = new ColoredListCellRenderer<Component>() {
    @Override
    protected void customizeCellRenderer(@NotNull JList list, Component value, int index, boolean selected, boolean hasFocus) {
      customizeRight(this, value);
    }
  };

  @Override
  public java.awt.Component getListCellRendererComponent(JList<? extends Component> list, Component value, int index, boolean isSelected, boolean cellHasFocus) {
    // Without removeAll, the panel would keep the previous row's cells and gain two more children
    // on every call.
    panel.removeAll();
    panel.add(leftRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), BorderLayout.CENTER);
    panel.add(rightRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), BorderLayout.EAST);

    return panel;
  }

  /**
   * Called to customize the renderer for the left cell
   */
  protected void customizeLeft(final ColoredListCellRenderer<Component> renderer, final Component value) {
    // no-op
  }

  /**
   * Called to customize the renderer for the right cell
   */
  protected void customizeRight(final ColoredListCellRenderer<Component> renderer, final Component value) {
    // no-op
  }
}
