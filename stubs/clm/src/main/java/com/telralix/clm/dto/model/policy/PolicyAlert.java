// Stand-in for the IQ server's policy alert: the policy that fired for a component.
package com.telralix.clm.dto.model.policy;

public class PolicyAlert
{
  private PolicyAlertTrigger trigger;

  public PolicyAlert() {
  }

  public PolicyAlert(PolicyAlertTrigger trigger) {
    this.trigger = trigger;
  }

  public PolicyAlertTrigger getTrigger() {
    return trigger;
  }
}
