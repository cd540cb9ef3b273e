// Stand-in for the IntelliJ platform's PopupHandler: shows a group's actions as a popup menu on right-click.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public abstract class PopupHandler extends MouseAdapter {
  public static MouseListener installPopupMenu(JComponent component, String groupId, String place) {
    MouseListener listener = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        show(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        show(e);
      }

      private void show(MouseEvent e) {
        if (!e.isPopupTrigger()) {
          return;
        }
        ActionManager manager = ActionManager.getInstance();
        if (manager.getAction(groupId) instanceof ActionGroup) {
          JPopupMenu menu = new JPopupMenu();
          menu.setInvoker(component);
          manager.fillMenu(menu, (ActionGroup) manager.getAction(groupId),
              com.intellij.ide.DataManager.getInstance().getDataContext(component), place);
          menu.show(component, e.getX(), e.getY());
        }
      }
    };
    component.addMouseListener(listener);
    return listener;
  }

  public static MouseListener installPopupHandler(JComponent component, String groupId, String place) {
    return installPopupMenu(component, groupId, place);
  }
}
