// Stand-in for the IntelliJ platform's Content: one tab of a tool window.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

/**
 * A concrete class with a public constructor here, unlike the platform, where Content is an
 * interface.
 */
public class Content implements Disposable {
  private final JComponent component;
  private String displayName;
  private final boolean lockable;
  private ContentManager manager;

  public Content(JComponent component, String displayName, boolean isLockable) {
    this.component = component;
    this.displayName = displayName;
    this.lockable = isLockable;
  }

  public JComponent getComponent() {
    return component;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
    if (manager != null) {
      manager.refresh();
    }
  }

  public boolean isLockable() {
    return lockable;
  }

  public ContentManager getManager() {
    return manager;
  }

  void setManager(ContentManager manager) {
    this.manager = manager;
  }

  @Override
  public void dispose() {
    if (component instanceof Disposable) {
      Disposer.dispose((Disposable) component);
    }
  }
}
