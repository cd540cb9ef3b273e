// Stand-in for the IntelliJ platform's ActionButton: a button that updates and performs its action with the button's presentation.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ActionButton extends JButton {
  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    super(presentation.getIcon() == null ? presentation.getText() : null, presentation.getIcon());
    setToolTipText(presentation.getText());
    setMinimumSize(minimumSize);
    setFocusable(false);
    addActionListener(e -> {
      // A toolbar's button takes its data from the toolbar's target component.
      ActionToolbarImpl toolbar = (ActionToolbarImpl) SwingUtilities.getAncestorOfClass(ActionToolbarImpl.class, this);
      DataContext context = toolbar != null ? toolbar.dataContext() : DataManager.getInstance().getDataContext(this);
      AnActionEvent event = AnActionEvent.createEvent(action, context, presentation, place, ActionUiKind.TOOLBAR, null);
      action.update(event);
      if (presentation.isEnabled() && presentation.isVisible()) {
        action.actionPerformed(event);
      }
    });
  }
}
