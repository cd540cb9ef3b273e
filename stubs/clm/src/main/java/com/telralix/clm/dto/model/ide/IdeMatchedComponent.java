// Stand-in for the IQ server's IDE match result: identifier, match state, policy alerts; a null matchState asks to poll again after waitDelta seconds.
package com.telralix.clm.dto.model.ide;

import java.util.List;

import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.policy.PolicyAlert;

public class IdeMatchedComponent
{
  private ComponentIdentifier componentIdentifier;

  private String matchState;

  private boolean simpleMatch;

  private int waitDelta;

  private List<PolicyAlert> alerts;

  public IdeMatchedComponent() {
  }

  public IdeMatchedComponent(ComponentIdentifier componentIdentifier, String matchState, boolean simpleMatch,
                             List<PolicyAlert> alerts)
  {
    this.componentIdentifier = componentIdentifier;
    this.matchState = matchState;
    this.simpleMatch = simpleMatch;
    this.alerts = alerts;
  }

  public static IdeMatchedComponent pending(int waitDelta) {
    IdeMatchedComponent match = new IdeMatchedComponent();
    match.waitDelta = waitDelta;
    return match;
  }

  public ComponentIdentifier getComponentIdentifier() {
    return componentIdentifier;
  }

  public String getMatchState() {
    return matchState;
  }

  public boolean isSimpleMatch() {
    return simpleMatch;
  }

  public int getWaitDelta() {
    return waitDelta;
  }

  public List<PolicyAlert> getAlerts() {
    return alerts;
  }
}
