// Stand-in for the IntelliJ platform's EdtExecutorService: a scheduled executor whose tasks run on the Swing thread.
package com.intellij.util.concurrency;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.swing.SwingUtilities;

public abstract class EdtExecutorService {
  private static final ScheduledExecutorService INSTANCE = new ScheduledThreadPoolExecutor(1, r -> {
    Thread thread = Executors.defaultThreadFactory().newThread(() -> {
      try {
        SwingUtilities.invokeAndWait(r);
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    thread.setDaemon(true);
    return thread;
  });

  public static ScheduledExecutorService getScheduledExecutorInstance() {
    return INSTANCE;
  }
}
