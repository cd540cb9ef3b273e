// Stand-in for the IntelliJ platform's CustomComponentAction: an action that brings its own toolbar component.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

public interface CustomComponentAction {
  JComponent createCustomComponent(Presentation presentation, String place);
}
