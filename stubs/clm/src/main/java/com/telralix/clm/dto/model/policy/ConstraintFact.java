// Stand-in for the IQ server's constraint fact: a policy constraint and the conditions it met.
package com.telralix.clm.dto.model.policy;

import java.util.ArrayList;
import java.util.List;

public class ConstraintFact
{
  private String constraintName;

  private List<ConditionFact> conditionFacts = new ArrayList<>();

  public ConstraintFact() {
  }

  public ConstraintFact(String constraintName, List<ConditionFact> conditionFacts) {
    this.constraintName = constraintName;
    this.conditionFacts = conditionFacts;
  }

  public String getConstraintName() {
    return constraintName;
  }

  public List<ConditionFact> getConditionFacts() {
    return conditionFacts;
  }
}
