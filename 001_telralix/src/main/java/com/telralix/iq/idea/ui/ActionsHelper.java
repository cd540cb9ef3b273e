/*
 * Static helpers that look up IDE actions by id through the shared ActionManager. One helper wraps
 * a registered action group in a toolbar, and the other runs a single action.
 */
package com.telralix.iq.idea.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.ui.playback.commands.ActionCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helps to work with IDEA actions.
 *
 */
public class ActionsHelper
{

  private static final Logger log = LoggerFactory.getLogger(ActionsHelper.class);

  /**
   * The id must name a DefaultActionGroup registered with the action manager, or the cast throws
   * ClassCastException; the same id also serves as the toolbar's place.
   */
  public static ActionToolbar createActionGroupToolbar(final String actionId, final boolean horizontal) {
    final ActionManager actionManager = ActionManager.getInstance();
    return actionManager.createActionToolbar(
        actionId,
        (DefaultActionGroup) actionManager.getAction(actionId),
        horizontal
    );
  }

  /**
   * Executes action from action group
   */
  public static void executeAction(final String actionId) {
    log.debug("Execute action: {}", actionId);

    final AnAction action = ActionManager.getInstance().getAction(actionId);
    // The input event is derived from the id, and the place string is the id plus "Place", so id
    // "Refresh" gives "RefreshPlace"; no context component is passed.
    ActionManager.getInstance().tryToExecute(action, ActionCommand.getInputEvent(actionId), null, actionId + "Place", false);
  }
}
