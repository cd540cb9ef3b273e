/*
 * Lets a panel switch between a message view and its content.
 */
package com.telralix.iq.idea.ui.util;

public interface MessageAwarePanel
{
  void showMessagePanel();

  void showContentPanel();
}
