// Stand-in for the IntelliJ platform's Alarm: runs requests after a delay (on the Swing thread or the pool) until cancelled or disposed.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Disposer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public class Alarm implements Disposable {
  private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm");
    thread.setDaemon(true);
    return thread;
  });

  public enum ThreadToUse { SWING_THREAD, POOLED_THREAD }

  private final ThreadToUse threadToUse;
  private final List<Request> requests = new ArrayList<>();
  private volatile boolean disposed;

  public Alarm(ThreadToUse threadToUse, Disposable parent) {
    this.threadToUse = threadToUse;
    if (parent != null) {
      Disposer.register(parent, this);
    }
  }

  public void addRequest(Runnable request, int delayMillis, ModalityState modalityState) {
    // The modality state is ignored, so the request can run while a modal dialog is open.
    addRequest(request, delayMillis);
  }

  public synchronized void addRequest(Runnable request, int delayMillis) {
    if (disposed) {
      return;
    }
    Request entry = new Request(request);
    entry.future = timer.schedule(() -> {
      synchronized (this) {
        if (!requests.remove(entry)) {
          return;
        }
      }
      if (threadToUse == ThreadToUse.SWING_THREAD) {
        SwingUtilities.invokeLater(request);
      }
      else {
        // Pooled requests run on the one shared timer thread, so a slow request delays every
        // alarm's later requests; the platform uses its thread pool.
        request.run();
      }
    }, delayMillis, TimeUnit.MILLISECONDS);
    requests.add(entry);
  }

  public synchronized boolean cancelRequest(Runnable request) {
    boolean found = false;
    for (Request entry : new ArrayList<>(requests)) {
      if (entry.runnable == request) {
        entry.future.cancel(false);
        requests.remove(entry);
        found = true;
      }
    }
    return found;
  }

  public synchronized int cancelAllRequests() {
    int count = requests.size();
    requests.forEach(r -> r.future.cancel(false));
    requests.clear();
    return count;
  }

  @Override
  public void dispose() {
    disposed = true;
    cancelAllRequests();
  }

  private static final class Request {
    final Runnable runnable;
    ScheduledFuture<?> future;

    Request(Runnable runnable) {
      this.runnable = runnable;
    }
  }
}
