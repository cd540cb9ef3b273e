// Stand-in for the IntelliJ platform's ActionPopupMenu: a popup menu for a group's actions.
package com.intellij.openapi.actionSystem;

import javax.swing.JPopupMenu;

public interface ActionPopupMenu {
  JPopupMenu getComponent();
}
