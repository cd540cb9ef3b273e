// Stand-in for the IntelliJ platform's Promise: a result that arrives later.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onProcessed(Consumer<? super T> handler);
}
