// Stand-in for the IntelliJ platform's ModalityState: the stand-in runs every EDT task in order, so states only name the request.
package com.intellij.openapi.application;

public abstract class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState() { };

  public static ModalityState nonModal() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return NON_MODAL;
  }
}
