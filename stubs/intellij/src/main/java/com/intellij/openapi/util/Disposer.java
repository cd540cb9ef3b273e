// Stand-in for the IntelliJ platform's Disposer: a parent/child tree; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();
  private static final Map<Disposable, Disposable> parents = new IdentityHashMap<>();
  private static final Map<Disposable, Boolean> disposed = new java.util.WeakHashMap<>();

  private Disposer() {
  }

  public static Disposable newDisposable() {
    return new Disposable() {
      @Override
      public void dispose() {
      }
    };
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    // A child registered under a disposed parent is disposed at once in this stub, where the
    // platform's register throws instead.
    if (isDisposed(parent)) {
      dispose(child);
      return;
    }
    Disposable old = parents.put(child, parent);
    if (old != null) {
      children.get(old).remove(child);
    }
    children.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static synchronized boolean isDisposed(Disposable disposable) {
    return disposed.containsKey(disposable);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> kids;
    synchronized (Disposer.class) {
      if (disposed.put(disposable, true) != null) {
        return;
      }
      kids = children.remove(disposable);
      Disposable parent = parents.remove(disposable);
      if (parent != null && children.containsKey(parent)) {
        children.get(parent).remove(disposable);
      }
    }
    if (kids != null) {
      for (int i = kids.size() - 1; i >= 0; i--) {
        synchronized (Disposer.class) {
          parents.remove(kids.get(i));
        }
        dispose(kids.get(i));
      }
    }
    disposable.dispose();
  }
}
