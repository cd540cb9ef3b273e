// Stand-in for the IntelliJ platform's ActionToolbar: buttons for a group's actions.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

import javax.swing.JComponent;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);

  JComponent getComponent();

  void setOrientation(int orientation);

  void setTargetComponent(JComponent component);

  void updateActionsImmediately();
}
