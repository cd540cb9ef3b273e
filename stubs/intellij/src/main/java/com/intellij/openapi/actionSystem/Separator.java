// Stand-in for the IntelliJ platform's Separator: a line (optionally titled) between actions.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  public Separator(String text) {
    super(text);
  }

  public static Separator getInstance() {
    return new Separator(null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
