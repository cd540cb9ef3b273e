// Stand-in for the IntelliJ platform's ListPopupImpl: a step's values in a popup list; a click or Enter chooses one.
package com.intellij.ui.popup.list;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.ui.awt.RelativePoint;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;

public class ListPopupImpl implements ListPopup {
  private final ListPopupStep<?> step;

  public ListPopupImpl(Project project, Object parent, ListPopupStep<?> step, Object parentValue) {
    this.step = step;
  }

  protected ListCellRenderer<?> getListElementRenderer() {
    return new DefaultListCellRenderer();
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void show(RelativePoint point) {
    JList list = new JList(step.getValues().toArray());
    list.setCellRenderer(getListElementRenderer());
    JPopupMenu popup = new JPopupMenu();
    popup.setLayout(new BorderLayout());
    if (step.getTitle() != null) {
      popup.add(new JLabel(step.getTitle()), BorderLayout.NORTH);
    }
    popup.add(list, BorderLayout.CENTER);
    Runnable choose = () -> {
      Object value = list.getSelectedValue();
      if (value != null) {
        popup.setVisible(false);
        ((ListPopupStep<Object>) step).onChosen(value, true);
      }
    };
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        choose.run();
      }
    });
    list.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          choose.run();
        }
      }
    });
    popup.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
    list.requestFocusInWindow();
  }
}
