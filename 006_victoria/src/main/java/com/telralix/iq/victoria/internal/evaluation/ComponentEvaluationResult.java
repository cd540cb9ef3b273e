/*
 * Carries the components that one evaluator returns. The list starts empty and the setter refuses
 * null, so callers can iterate it without a null check.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.internal.report.EvaluatedComponent;

import java.util.ArrayList;
import java.util.List;

public class ComponentEvaluationResult
{
  private List<EvaluatedComponent> components = new ArrayList<>();

  public List<EvaluatedComponent> getComponents() {
    return components;
  }

  public void setComponents(final List<EvaluatedComponent> components) {
    this.components = Preconditions.checkNotNull(components);
  }
}
