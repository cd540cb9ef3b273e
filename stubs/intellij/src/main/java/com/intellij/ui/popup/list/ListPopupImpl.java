// Stand-in for the IntelliJ platform's ListPopupImpl: a window with the step's title and values; a click or Enter chooses the selected value, Escape closes it.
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
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListCellRenderer;

public class ListPopupImpl implements ListPopup {
  private final ListPopupStep<?> step;
  private JWindow window;
  private JList<Object> list;

  public ListPopupImpl(Project project, Object parent, ListPopupStep<?> step, Object parentValue) {
    this.step = step;
  }

  protected ListCellRenderer<?> getListElementRenderer() {
    // Items show their toString text here, whereas the platform's renderer shows the step's
    // getTextFor text and icon.
    return new DefaultListCellRenderer();
  }

  @SuppressWarnings("unchecked")
  @Override
  public void show(RelativePoint point) {
    list = new JList<>(step.getValues().toArray());
    list.setCellRenderer((ListCellRenderer<Object>) getListElementRenderer());
    // Always starts on the first value, whereas the platform popup starts on the step's default
    // option index.
    list.setSelectedIndex(0);
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        choose();
      }
    });
    list.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          choose();
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
          window.dispose();
        }
      }
    });
    window = new JWindow();
    window.add(new JLabel(step.getTitle()), BorderLayout.NORTH);
    window.add(new JScrollPane(list), BorderLayout.CENTER);
    window.pack();
    window.setSize(Math.max(window.getWidth(), 300), window.getHeight());
    window.setLocation(point.getScreenPoint());
    window.setVisible(true);
    list.requestFocusInWindow();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void choose() {
    window.dispose();
    if (list.getSelectedValue() != null) {
      ((ListPopupStep) step).onChosen(list.getSelectedValue(), true);
    }
  }
}
