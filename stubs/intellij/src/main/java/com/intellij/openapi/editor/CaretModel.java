// Stand-in for the IntelliJ platform's CaretModel: where the caret of an editor is.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();
}
