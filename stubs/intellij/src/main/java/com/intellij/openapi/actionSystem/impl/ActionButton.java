// Stand-in for the IntelliJ platform's ActionButton: a toolbar button that performs its action with its own presentation.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.util.IconLoader;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ActionButton extends JButton {
  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    super(presentation.getIcon() == null || IconLoader.isPlaceholder(presentation.getIcon()) ? presentation.getText() : null,
        presentation.getIcon());
    setToolTipText(presentation.getText());
    setMinimumSize(minimumSize);
    setFocusable(false);
    addActionListener((ActionEvent e) -> action.actionPerformed(
        new AnActionEvent(dataContext(), presentation, place, null)));
  }

  /** The data context of the toolbar's target component, as for the toolbar's other buttons. */
  private DataContext dataContext() {
    ActionToolbarImpl toolbar = (ActionToolbarImpl) SwingUtilities.getAncestorOfClass(ActionToolbarImpl.class, this);
    return toolbar != null ? toolbar.dataContext() : DataManager.getInstance().getDataContext(this);
  }
}
