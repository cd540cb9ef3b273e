/*
 * Draws each list item as one panel holding two colored renderers, with the left one in the center
 * and the right one pinned to the east edge. Subclasses fill in text and icons through
 * customizeLeft and customizeRight. Each hook gets its own renderer and is called for every cell,
 * and by default it leaves that renderer blank.
 */
package com.telralix.iq.idea.util;

import com.intellij.ui.ColoredListCellRenderer;
import com.telralix.iq.idea.components.Component;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Composite {@link ListCellRenderer} which decorates its content with an additional right-aligned component.
 *
 */
public class ColoredListCellRendererWithRightAlignedComponent
    implements ListCellRenderer<Component>
{
  /**
   * A single panel is reused for every cell the list paints, so it holds only the state of the
   * cell most recently rendered.
   */
  private final JComponent panel = new JPanel(new BorderLayout());

  private final ColoredListCellRenderer<Component> leftRenderer = new ColoredListCellRenderer<Component>() {
    @Override
    protected void customizeCellRenderer(final JList list, final Component value, final int index, final boolean selected, final boolean hasFocus) {
      customizeLeft(this, value);
    }
  };

  private final ColoredListCellRenderer<Component> rightRenderer = new ColoredListCellRenderer<Component>() {
    @Override
    protected void customizeCellRenderer(final JList list, final Component value, final int index, final boolean selected, final boolean hasFocus) {
      customizeRight(this, value);
    }
  };

  @Override
  public java.awt.Component getListCellRendererComponent(
      final JList<? extends Component> list,
      final Component value,
      final int index,
      final boolean isSelected,
      final boolean cellHasFocus)
  {
    // Clears the children added for the previous cell before the two renderers are added again.
    panel.removeAll();
    // Both renderers get the same list, value and selection or focus state, so their highlighting
    // matches. With BorderLayout the left part takes whatever width the right part leaves free.
    panel.add(leftRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), BorderLayout.CENTER);
    panel.add(rightRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus), BorderLayout.EAST);
    return panel;
  }

  protected void customizeLeft(final ColoredListCellRenderer<Component> renderer, final Component value) {
    // empty
  }

  protected void customizeRight(final ColoredListCellRenderer<Component> renderer, final Component value) {
    // empty
  }
}
