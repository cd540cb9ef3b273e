// Stand-in for the IntelliJ platform's Comparing: null-safe comparison (null first).
package com.intellij.openapi.util;

public final class Comparing {
  private Comparing() {
  }

  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    if (a == b) {
      return 0;
    }
    if (a == null) {
      return -1;
    }
    if (b == null) {
      return 1;
    }
    return a.compareTo(b);
  }
}
