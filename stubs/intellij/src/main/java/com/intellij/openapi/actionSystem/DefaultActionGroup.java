// Stand-in for the IntelliJ platform's DefaultActionGroup: a group with a list of children.
package com.intellij.openapi.actionSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> children = new CopyOnWriteArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(String text, boolean popup) {
    getTemplatePresentation().setText(text);
    setPopup(popup);
  }

  public final void add(AnAction action) {
    children.add(action);
  }

  public final void addSeparator() {
    add(new Separator(null));
  }

  public final void addSeparator(String text) {
    add(new Separator(text));
  }

  public final void addAction(AnAction action, boolean first) {
    if (first) {
      children.add(0, action);
    }
    else {
      children.add(action);
    }
  }

  public final void remove(AnAction action) {
    children.remove(action);
  }

  public final void removeAll() {
    children.clear();
  }

  /**
   * Returns a snapshot array of the added actions themselves, while the IntelliJ platform may
   * return unloaded action stubs here instead.
   */
  public AnAction[] getChildActionsOrStubs() {
    return children.toArray(new AnAction[0]);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return getChildActionsOrStubs();
  }
}
