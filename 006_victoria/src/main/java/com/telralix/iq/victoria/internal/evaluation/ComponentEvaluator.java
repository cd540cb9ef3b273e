package com.telralix.iq.victoria.internal.evaluation;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.dropwizard.jackson.Discoverable;

/**
 * Component evaluator.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
public interface ComponentEvaluator
    extends Discoverable
{
  /**
   * Return the type identifier for this evaluator.
   */
  String getType();

  /**
   * Return the display name for this evaluator.
   */
  String getDisplayName();

  /**
   * Access to start the lifecycle of the evaluator.
   */
  void start() throws Exception;

  /**
   * Access to stop the lifecycle of the evaluator.
   */
  void stop() throws Exception;

  /**
   * Request evaluation of components by implementors extending the {@link ComponentEvaluator}.
   */
  ComponentEvaluationResult evaluate(ComponentEvaluationRequest request) throws Exception;
}
