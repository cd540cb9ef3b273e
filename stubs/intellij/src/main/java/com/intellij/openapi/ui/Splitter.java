// Stand-in for the IntelliJ platform's Splitter: two components split by a proportion.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class Splitter extends JPanel {
  private final JSplitPane pane = new JSplitPane();
  private float proportion = 0.5f;

  public Splitter() {
    this(false);
  }

  public Splitter(boolean vertical) {
    super(new BorderLayout());
    add(pane, BorderLayout.CENTER);
    pane.setResizeWeight(proportion);
    setOrientation(vertical);
  }

  public void setOrientation(boolean vertical) {
    pane.setOrientation(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
  }

  public void setFirstComponent(JComponent component) {
    pane.setLeftComponent(component);
  }

  public void setSecondComponent(JComponent component) {
    pane.setRightComponent(component);
  }

  public void setProportion(float proportion) {
    this.proportion = proportion;
    pane.setResizeWeight(proportion);
    pane.setDividerLocation(proportion);
  }

  /**
   * Has no effect in this stub; the JSplitPane underneath still limits the divider by its
   * components' minimum sizes.
   */
  public void setHonorComponentsMinimumSize(boolean honor) {
  }

  @Override
  public void doLayout() {
    super.doLayout();
    if (pane.getLastDividerLocation() <= 0 && pane.getWidth() > 0) {
      pane.setDividerLocation(proportion);
    }
  }
}
