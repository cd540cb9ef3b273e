// Stand-in for the IQ server's condition fact: why a policy condition was met.
package com.telralix.clm.dto.model.policy;

public class ConditionFact
{
  private String reason;

  public ConditionFact() {
  }

  public ConditionFact(String reason) {
    this.reason = reason;
  }

  public String getReason() {
    return reason;
  }
}
