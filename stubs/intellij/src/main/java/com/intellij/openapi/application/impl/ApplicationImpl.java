// Stand-in for the IntelliJ platform's application: application services, state in <config>/options, invokeLater on the Swing thread, a daemon thread pool.
package com.intellij.openapi.application.impl;

import com.intellij.configurationStore.StateStore;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.Service;
import com.intellij.serviceContainer.ComponentManagerImpl;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class ApplicationImpl extends ComponentManagerImpl implements Application {
  private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
    Thread thread = new Thread(runnable, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });
  private final Path configDir;
  private final StateStore stateStore;

  public ApplicationImpl(Map<String, String> registrations, Path configDir) {
    super(registrations);
    this.configDir = configDir;
    Path options = configDir.resolve("options");
    this.stateStore = new StateStore("application", options.resolve("other.xml"), Map.of("$APP_CONFIG$", options));
  }

  public Path getConfigDir() {
    return configDir;
  }

  @Override
  protected Service.Level getLevel() {
    return Service.Level.APP;
  }

  @Override
  public StateStore getStateStore() {
    return stateStore;
  }

  @Override
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeLater(Runnable runnable, ModalityState state) {
    // The modality state is ignored, unlike the IntelliJ platform, which delays the task while a
    // more modal dialog is open.
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeAndWait(Runnable runnable) {
    if (SwingUtilities.isEventDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  @Override
  public Future<?> executeOnPooledThread(Runnable runnable) {
    return pool.submit(runnable);
  }

  @Override
  public <T> Future<T> executeOnPooledThread(Callable<T> callable) {
    return pool.submit(callable);
  }

  @Override
  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  @Override
  public void runReadAction(Runnable action) {
    // Runs directly with no lock, unlike the IntelliJ platform, which takes its read lock.
    action.run();
  }

  @Override
  public void runWriteAction(Runnable action) {
    // Likewise takes no write lock and makes no check for the Swing thread.
    action.run();
  }

  @Override
  public void saveAll() {
    saveServices();
  }

  @Override
  public void dispose() {
    super.dispose();
    pool.shutdownNow();
  }
}
