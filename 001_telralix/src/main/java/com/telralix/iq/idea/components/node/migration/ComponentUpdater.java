/*
 * Contract for refreshing installed components, which may fail with ExecutionException.
 */
package com.telralix.iq.idea.components.node.migration;

import com.intellij.execution.ExecutionException;

public interface ComponentUpdater
{
  void updateComponents()
      throws ExecutionException;
}
