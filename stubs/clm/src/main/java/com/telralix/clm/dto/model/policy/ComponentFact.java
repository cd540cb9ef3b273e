// Stand-in for the IQ server's component fact of a policy alert.
package com.telralix.clm.dto.model.policy;

import java.util.ArrayList;
import java.util.List;

public class ComponentFact
{
  private List<ConstraintFact> constraintFacts = new ArrayList<>();

  public ComponentFact() {
  }

  public ComponentFact(List<ConstraintFact> constraintFacts) {
    this.constraintFacts = constraintFacts;
  }

  public List<ConstraintFact> getConstraintFacts() {
    return constraintFacts;
  }
}
