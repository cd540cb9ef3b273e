// Stand-in for the IntelliJ platform's Task: work run with a progress indicator, in the background or modally, with callbacks on the Swing thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  private final Project project;
  private final String title;
  private final boolean canBeCancelled;

  protected Task(Project project, String title, boolean canBeCancelled) {
    this.project = project;
    this.title = title;
    this.canBeCancelled = canBeCancelled;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    org.slf4j.LoggerFactory.getLogger(getClass()).error("Task {} failed", title, error);
  }

  public void onFinished() {
  }

  public Project getProject() {
    return project;
  }

  public String getTitle() {
    return title;
  }

  public boolean isCancellable() {
    return canBeCancelled;
  }

  public boolean isModal() {
    return false;
  }

  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) {
      this(project, title, true);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }

  public abstract static class Modal extends Task {
    public Modal(Project project, String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    @Override
    public boolean isModal() {
      return true;
    }
  }
}
