// Stand-in for the IntelliJ platform's ListPopup: a popup list shown at a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface ListPopup {
  void show(RelativePoint point);
}
