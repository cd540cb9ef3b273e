// Stand-in for the IntelliJ platform's JBPopupFactory: where a popup for a data context goes (beside its component).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;
import java.awt.Point;

public class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return INSTANCE;
  }

  public RelativePoint guessBestPopupLocation(DataContext dataContext) {
    Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    return new RelativePoint(component, component == null ? new Point() : new Point(component.getWidth() / 2, component.getHeight() / 2));
  }
}
