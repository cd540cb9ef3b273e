// Stand-in for the IntelliJ platform's EdtExecutorService: a scheduled executor whose scheduled tasks run on the Swing thread.
package com.intellij.util.concurrency;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

public abstract class EdtExecutorService {
  private static final ScheduledExecutorService INSTANCE = new ScheduledThreadPoolExecutor(1, r -> {
    Thread thread = new Thread(r, "EdtExecutorService");
    thread.setDaemon(true);
    return thread;
  }) {
    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
      // Only this overload moves to the Swing thread; execute and submit stay on the daemon
      // thread.
      return super.schedule(() -> SwingUtilities.invokeLater(command), delay, unit);
    }
  };

  public static ScheduledExecutorService getScheduledExecutorInstance() {
    return INSTANCE;
  }
}
