// Stand-in for the IQ server's policy-alert trigger: policy name, threat level (0-10) and the facts that fired it.
package com.telralix.clm.dto.model.policy;

import java.util.ArrayList;
import java.util.List;

public class PolicyAlertTrigger
{
  private String policyName;

  private int threatLevel;

  private List<ComponentFact> componentFacts = new ArrayList<>();

  public PolicyAlertTrigger() {
  }

  public PolicyAlertTrigger(String policyName, int threatLevel, List<ComponentFact> componentFacts) {
    this.policyName = policyName;
    this.threatLevel = threatLevel;
    this.componentFacts = componentFacts;
  }

  public String getPolicyName() {
    return policyName;
  }

  public int getThreatLevel() {
    return threatLevel;
  }

  public List<ComponentFact> getComponentFacts() {
    return componentFacts;
  }
}
