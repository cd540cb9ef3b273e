/*
 * Carries the scanned components given to each evaluator. The list starts empty and the setter
 * refuses null, so getComponents never returns null.
 */
package com.telralix.iq.victoria.internal.evaluation;

import com.google.common.base.Preconditions;
import com.telralix.iq.victoria.internal.report.ScannedComponent;

import java.util.ArrayList;
import java.util.List;

public class ComponentEvaluationRequest
{
  private List<ScannedComponent> components = new ArrayList<>();

  public List<ScannedComponent> getComponents() {
    return components;
  }

  public void setComponents(final List<ScannedComponent> components) {
    this.components = Preconditions.checkNotNull(components);
  }
}
