// Stand-in for the IntelliJ platform's SoftReference helper: dereferences a possibly null reference.
package com.intellij.reference;

import java.lang.ref.Reference;

public final class SoftReference {
  private SoftReference() {
  }

  public static <T> T dereference(Reference<T> reference) {
    return reference == null ? null : reference.get();
  }
}
