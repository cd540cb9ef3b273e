package com.telralix.iq.idea.util;

import com.intellij.ui.ColoredListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Supports rendering a simple two-column list cell renderer.
 *
 * Using the {@link #customizeLeft(ColoredListCellRenderer, Object)} and {@link #customizeRight(ColoredListCellRenderer, Object)} hooks to customize each cell renderer.
 *
 */

public class ColoredListCellRendererWithRightAlignedComponent<T>
    implements ListCellRenderer<T>
{
  /**
   * One panel is shared by every cell, so each call reconfigures it and the returned component
   * only reflects the most recent cell.
   */
  private final JComponent panel = new JPanel(new BorderLayout());

  private final ColoredListCellRenderer<T> leftRenderer = new ColoredListCellRenderer<T>()
  {
    @Override
    protected void customizeCellRenderer(final JList list,
                                         final T value,
                                         final int index,
                                         final boolean selected,
                                         final boolean hasFocus)
    {
      // Called on every render, so the hook must set all text and icons again rather than rely on
      // what an earlier cell left behind.
      customizeLeft(this, value);
    }
  };

  private final ColoredListCellRenderer<T> rightRenderer = new ColoredListCellRenderer<T>()
  {
    @Override
    protected void customizeCellRenderer(final JList list,
                                         final T value,
                                         final int index,
                                         final boolean selected,
                                         final boolean hasFocus)
    {
      // Receives the same value as the left hook, so both columns describe the same list item.
      customizeRight(this, value);
    }
  };

  @Override
  public Component getListCellRendererComponent(final JList<? extends T> list,
                                                final T value,
                                                final int index,
                                                final boolean isSelected,
                                                final boolean cellHasFocus)
  {
    // Clearing first keeps the panel holding exactly the two components added below, whatever the
    // previous cell added.
    panel.removeAll();
    // CENTER takes all leftover width while EAST gets only its preferred width, which pushes the
    // right column to the cell's right edge.
    panel.add(leftRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), BorderLayout.CENTER);
    panel.add(rightRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), BorderLayout.EAST);
    return panel;
  }

  /**
   * Callback to customize the left renderer component.
   *
   * The default implementation is a no-op.
   */
  protected void customizeLeft(final ColoredListCellRenderer<T> cellRenderer,
                               final T value)
  {
    // no-op
  }

  /**
   * Callback to customize the right renderer component.
   *
   * The default implementation is a no-op.
   */
  protected void customizeRight(final ColoredListCellRenderer<T> cellRenderer,
                                final T value)
  {
    // no-op
  }
}
