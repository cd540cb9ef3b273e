// Stand-in for the IntelliJ platform's ListPopup.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface ListPopup {
  void show(RelativePoint point);
}
