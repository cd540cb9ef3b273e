// Stand-in for the IntelliJ platform's ToolWindow: a panel of the IDE window with its contents, created by its factory when first needed.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ToolWindow {
  private final String id;
  private final Project project;
  private final ToolWindowFactory factory;
  private final Disposable disposable = Disposer.newDisposable();
  private ToolWindowAnchor anchor;
  private String stripeTitle;
  private Icon icon;
  private ContentManager contentManager;
  private boolean visible;
  /**
   * This flag never changes, because this stub has no setAvailable as the IntelliJ ToolWindow
   * does, so every tool window here counts as available.
   */
  private boolean available = true;

  public ToolWindow(String id, ToolWindowAnchor anchor, Project project, ToolWindowFactory factory) {
    this.id = id;
    this.anchor = anchor;
    this.project = project;
    this.factory = factory;
    this.stripeTitle = id;
    Disposer.register(project, disposable);
  }

  public String getId() {
    return id;
  }

  public Project getProject() {
    return project;
  }

  public Disposable getDisposable() {
    return disposable;
  }

  public ToolWindowAnchor getAnchor() {
    return anchor;
  }

  public String getStripeTitle() {
    return stripeTitle;
  }

  public void setStripeTitle(String stripeTitle) {
    this.stripeTitle = stripeTitle;
    changed();
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
    changed();
  }

  public boolean isAvailable() {
    return available;
  }

  public boolean isVisible() {
    return visible;
  }

  /** The content manager; the factory fills it on first call. */
  public ContentManager getContentManager() {
    if (contentManager == null) {
      contentManager = new ContentManager(disposable);
      if (factory != null) {
        factory.createToolWindowContent(project, this);
      }
    }
    return contentManager;
  }

  public ContentManager getContentManagerIfCreated() {
    return contentManager;
  }

  public JComponent getComponent() {
    return getContentManager().getComponent();
  }

  public void show() {
    show(null);
  }

  public void show(Runnable runnable) {
    getContentManager();
    visible = true;
    changed();
    if (runnable != null) {
      SwingUtilities.invokeLater(runnable);
    }
  }

  /**
   * Here this only shows the window, while the IntelliJ ToolWindow also gives it focus when
   * activating.
   */
  public void activate(Runnable runnable) {
    show(runnable);
  }

  public void hide() {
    visible = false;
    changed();
  }

  private void changed() {
    if (!project.isDisposed()) {
      project.getMessageBus().syncPublisher(com.intellij.openapi.wm.ex.ToolWindowManagerListener.TOPIC)
          .stateChanged(ToolWindowManager.getInstance(project));
    }
  }
}
