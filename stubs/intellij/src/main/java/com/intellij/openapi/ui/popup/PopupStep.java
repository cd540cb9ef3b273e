// Stand-in for the IntelliJ platform's PopupStep: one level of a popup; a chosen value may lead to a next step.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
  /** Chosen value ends the popup. */
  PopupStep FINAL_CHOICE = null;

  String getTitle();

  PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
}
