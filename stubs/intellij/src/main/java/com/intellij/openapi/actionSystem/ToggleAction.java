// Stand-in for the IntelliJ platform's ToggleAction: an action with an on/off state, shown as a check box item in menus.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {
  public ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
