// Stand-in for the IntelliJ platform's ProgressManager: runs tasks on the pool with a real indicator; modal tasks block the caller (behind a dialog when there is a screen).
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  private final List<Map.Entry<Task, ProgressIndicatorBase>> running = new CopyOnWriteArrayList<>();
  private final Map<Thread, ProgressIndicator> indicators = new ConcurrentHashMap<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  /** The background tasks running now, with their indicators (for the status bar). */
  public List<Map.Entry<Task, ProgressIndicatorBase>> getRunningTasks() {
    return running;
  }

  public ProgressIndicator getProgressIndicator() {
    return indicators.get(Thread.currentThread());
  }

  public static void checkCanceled() {
    ProgressIndicator indicator = INSTANCE.getProgressIndicator();
    if (indicator != null) {
      indicator.checkCanceled();
    }
  }

  public void run(Task task) {
    ProgressIndicatorBase indicator = new ProgressIndicatorBase();
    Map.Entry<Task, ProgressIndicatorBase> entry = Map.entry(task, indicator);
    running.add(entry);
    Future<?> future = ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Throwable error = null;
      indicators.put(Thread.currentThread(), indicator);
      try {
        task.run(indicator);
      }
      catch (Throwable t) {
        error = t;
      }
      finally {
        indicators.remove(Thread.currentThread());
        indicator.stop();
        running.remove(entry);
      }
      Throwable failure = error;
      Runnable finish = () -> {
        try {
          if (failure instanceof ProcessCanceledException || (failure == null && indicator.isCanceled())) {
            task.onCancel();
          }
          else if (failure != null) {
            task.onThrowable(failure);
          }
          else {
            task.onSuccess();
          }
        }
        finally {
          task.onFinished();
        }
      };
      // Callbacks of modal tasks run on the pooled worker thread before the caller is released,
      // not on the event dispatch thread as in the platform.
      if (task.isModal()) {
        finish.run();
      }
      else {
        SwingUtilities.invokeLater(finish);
      }
    });
    if (task.isModal()) {
      waitModal(task, future);
    }
  }

  private static void waitModal(Task task, Future<?> future) {
    if (SwingUtilities.isEventDispatchThread() && !GraphicsEnvironment.isHeadless()) {
      // The dialog shows only the title, with no Cancel button or progress bar as in the
      // platform's progress dialog.
      JDialog dialog = new JDialog((java.awt.Frame) null, task.getTitle(), true);
      dialog.add(new JLabel("  " + task.getTitle() + "...  "));
      dialog.pack();
      dialog.setLocationRelativeTo(null);
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        waitFor(future);
        SwingUtilities.invokeLater(dialog::dispose);
      });
      dialog.setVisible(true);
    }
    waitFor(future);
  }

  private static void waitFor(Future<?> future) {
    try {
      future.get();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (ExecutionException e) {
      throw new IllegalStateException(e.getCause());
    }
  }
}
