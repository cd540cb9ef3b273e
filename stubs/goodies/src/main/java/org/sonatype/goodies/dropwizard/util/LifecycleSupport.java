// Stand-in for the goodies lifecycle base: start/stop hooks, managed by Dropwizard.
package org.sonatype.goodies.dropwizard.util;

import io.dropwizard.lifecycle.Managed;

import static com.google.common.base.Preconditions.checkState;

public abstract class LifecycleSupport
    implements Managed
{
  private volatile boolean started;

  @Override
  public void start() throws Exception {
    doStart();
    started = true;
    doStarted();
  }

  @Override
  public void stop() throws Exception {
    started = false;
    doStop();
  }

  protected void doStart() throws Exception {
  }

  protected void doStarted() throws Exception {
  }

  protected void doStop() throws Exception {
  }

  protected void ensureStarted() {
    checkState(started, "Not started: %s", this);
  }
}
