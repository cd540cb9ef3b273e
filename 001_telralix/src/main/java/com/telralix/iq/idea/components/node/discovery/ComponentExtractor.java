package com.telralix.iq.idea.components.node.discovery;

import com.intellij.execution.ExecutionException;
import com.telralix.iq.idea.components.Component;

import java.util.List;

/**
 * Defines interface for component extraction from a specific package manager.
 */
public interface ComponentExtractor {

  /**
   * Invokes the NPM/Yarn CLI to obtain the list of dependencies (direct and transitive) for the
   * specified {@link Module}.
   *
   * @return the list of dependencies (Components) for the specified
   * {@link Module}.
   */
  List<Component> extractComponents() throws ExecutionException;

}
