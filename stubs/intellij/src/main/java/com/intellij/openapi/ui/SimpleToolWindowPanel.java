// Stand-in for the IntelliJ platform's SimpleToolWindowPanel: a toolbar beside (or above) the content, offering data to actions.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.UiDataProvider;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SimpleToolWindowPanel extends JPanel implements UiDataProvider, DataProvider {
  protected boolean myVertical;
  private JComponent toolbar;
  private JComponent content;

  public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
    // The borderless argument is ignored in this stub; the platform's panel keeps it and uses it
    // for the toolbar's border.
    super(new BorderLayout());
    this.myVertical = vertical;
  }

  public SimpleToolWindowPanel(boolean vertical) {
    this(vertical, false);
  }

  public void setToolbar(JComponent toolbar) {
    if (this.toolbar != null) {
      remove(this.toolbar);
    }
    this.toolbar = toolbar;
    if (toolbar != null) {
      add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
    }
    revalidate();
  }

  public void setContent(JComponent content) {
    if (this.content != null) {
      remove(this.content);
    }
    this.content = content;
    add(content, BorderLayout.CENTER);
    revalidate();
  }

  public JComponent getContent() {
    return content;
  }

  @Override
  public void uiDataSnapshot(DataSink sink) {
  }

  @Override
  public Object getData(String dataId) {
    return null;
  }
}
