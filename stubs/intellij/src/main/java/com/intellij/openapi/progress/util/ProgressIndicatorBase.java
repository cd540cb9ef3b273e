// Stand-in for the IntelliJ platform's ProgressIndicatorBase: a plain ProgressIndicator.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.util.ArrayDeque;
import java.util.Deque;

public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile String text = "";
  private volatile String text2 = "";
  private volatile double fraction;
  private volatile boolean indeterminate = true;
  private volatile boolean canceled;
  /**
   * Starts as running and has no start() method, so isRunning() is true until stop(); the
   * platform's ProgressIndicatorBase is not running until start() is called.
   */
  private volatile boolean running = true;
  private final Deque<Object[]> states = new ArrayDeque<>();

  @Override
  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public void setText2(String text) {
    this.text2 = text;
  }

  @Override
  public String getText2() {
    return text2;
  }

  @Override
  public void setFraction(double fraction) {
    this.fraction = fraction;
  }

  @Override
  public double getFraction() {
    return fraction;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }

  @Override
  public boolean isIndeterminate() {
    return indeterminate;
  }

  @Override
  public void cancel() {
    canceled = true;
  }

  @Override
  public boolean isCanceled() {
    return canceled;
  }

  @Override
  public void checkCanceled() {
    if (canceled) {
      throw new ProcessCanceledException();
    }
  }

  @Override
  public synchronized void pushState() {
    states.push(new Object[]{text, text2, fraction, indeterminate});
  }

  @Override
  public synchronized void popState() {
    Object[] state = states.pop();
    text = (String) state[0];
    text2 = (String) state[1];
    fraction = (Double) state[2];
    indeterminate = (Boolean) state[3];
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  public void stop() {
    running = false;
  }
}
