// Stand-in for the IntelliJ platform's ActionUiKind: the kind of UI an action event comes from.
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
  ActionUiKind NONE = new ActionUiKind() { };
  ActionUiKind TOOLBAR = new ActionUiKind() { };
  ActionUiKind POPUP = new ActionUiKind() { };
}
