// Stand-in for the IntelliJ platform's ActionCommand: the input event of an action run by id.
package com.intellij.openapi.ui.playback.commands;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;

public class ActionCommand {
  public static InputEvent getInputEvent(String actionName) {
    return new KeyEvent(new JLabel(actionName), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
        KeyEvent.VK_UNDEFINED, KeyEvent.CHAR_UNDEFINED);
  }
}
