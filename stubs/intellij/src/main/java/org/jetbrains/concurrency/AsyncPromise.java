// Stand-in for the IntelliJ platform's AsyncPromise: a Promise over a CompletableFuture.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
  private final CompletableFuture<T> future = new CompletableFuture<>();

  public void setResult(T result) {
    future.complete(result);
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onProcessed(Consumer<? super T> handler) {
    future.whenComplete((result, error) -> handler.accept(result));
    return this;
  }
}
