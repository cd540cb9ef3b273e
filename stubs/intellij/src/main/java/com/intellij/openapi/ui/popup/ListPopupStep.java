// Stand-in for the IntelliJ platform's ListPopupStep: a popup step offering a list of values.
package com.intellij.openapi.ui.popup;

import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
  List<T> getValues();
}
