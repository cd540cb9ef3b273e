// Stand-in for the goodies lock helpers: run under a read or write lock.
package org.sonatype.goodies.dropwizard.util;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.function.Supplier;

public final class Locks
{
  private Locks() {
  }

  public static void writeWith(final ReadWriteLock lock, final Runnable task) {
    Lock write = lock.writeLock();
    write.lock();
    try {
      task.run();
    }
    finally {
      write.unlock();
    }
  }

  public static <T> T readWith(final ReadWriteLock lock, final Supplier<T> task) {
    Lock read = lock.readLock();
    read.lock();
    try {
      return task.get();
    }
    finally {
      read.unlock();
    }
  }
}
