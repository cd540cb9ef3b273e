// Stand-in for the IntelliJ platform's JBPopupFactory: where a popup for the current context goes.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;

public abstract class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory() {
    /** Below the selected row of a table, else below the context component's top left corner. */
    @Override
    public RelativePoint guessBestPopupLocation(DataContext dataContext) {
      Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
      if (component == null) {
        component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      }
      if (component instanceof JTable table && table.getSelectedRow() >= 0) {
        Rectangle cell = table.getCellRect(table.getSelectedRow(), 0, true);
        return new RelativePoint(table, new Point(cell.x, cell.y + cell.height));
      }
      return new RelativePoint(component, new Point(0, component == null ? 0 : component.getHeight()));
    }
  };

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public abstract RelativePoint guessBestPopupLocation(DataContext dataContext);
}
