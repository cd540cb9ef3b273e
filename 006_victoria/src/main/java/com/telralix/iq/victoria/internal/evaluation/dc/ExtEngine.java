package com.telralix.iq.victoria.internal.evaluation.dc;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.owasp.dependencycheck.Engine;
import org.owasp.dependencycheck.analyzer.Analyzer;
import org.owasp.dependencycheck.dependency.Dependency;
import org.owasp.dependencycheck.exception.ExceptionCollection;
import org.owasp.dependencycheck.utils.Settings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Slight improvements to the DC engine for our use.
 */
public class ExtEngine
    extends Engine
{
  private static final Logger log = LoggerFactory.getLogger(ExtEngine.class);

  /**
   * @param classLoader the class loader used by the engine
   * @param mode        the mode that the engine is running in
   * @param settings    the configured settings
   */
  public ExtEngine(final ClassLoader classLoader, final Mode mode, final Settings settings) {
    super(classLoader, mode, settings);
  }

  /**
   * Clear any dependencies and reset engine.
   */
  public void reset() {
    // Calls the superclass directly, bypassing the debug listing in the override below.
    super.setDependencies(Collections.emptyList());
    log.debug("Reset");
  }

  @Override
  public void close() {
    super.close();

    // also clean up the engine settings
    getSettings().cleanup(true);

    log.debug("Closed");
  }

  /**
   * One factory for every executor of this engine, so thread numbers keep counting up across
   * analyzers rather than restarting at 0.
   */
  private final ThreadFactory threadFactory = new ThreadFactoryBuilder()
      .setNameFormat("dc-analyzer-%d")
      .build();

  /**
   * Override the default to use named analyzer threads.
   */
  @Override
  protected ExecutorService getExecutorService(final Analyzer analyzer) {
    ExecutorService executorService;
    if (analyzer.supportsParallelProcessing()) {
      // Pool size tracks the host, e.g. 8 available processors gives up to 8 analyzer threads.
      int threads = Runtime.getRuntime().availableProcessors();
      log.debug("Parallel processing {} with up to {} threads", analyzer.getName(), threads);
      executorService = Executors.newFixedThreadPool(threads, threadFactory);
    }
    else {
      executorService = Executors.newSingleThreadExecutor(threadFactory);
    }
    return executorService;
  }

  @Override
  public synchronized void setDependencies(final List<Dependency> dependencies) {
    Preconditions.checkNotNull(dependencies);
    if (log.isDebugEnabled()) {
      log.debug("{} dependencies:", dependencies.size());
      for (Dependency dependency : dependencies) {
        log.debug("  {}", dependency);
      }
    }
    super.setDependencies(dependencies);
  }

  /**
   * Version that promotes suppressed exceptions.
   */
  @Override
  public void analyzeDependencies() throws ExceptionCollection {
    try {
      super.analyzeDependencies();
    }
    catch (ExceptionCollection e) {
      // Attaching the collected exceptions as suppressed makes them print with the stack trace,
      // e.g. in the caller's warn log.
      e.getExceptions().forEach(suppressed -> {
        e.addSuppressed(suppressed);
      });
      throw e;
    }
  }
}
