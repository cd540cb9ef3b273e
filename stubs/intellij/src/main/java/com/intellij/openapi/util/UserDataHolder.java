// Stand-in for the IntelliJ platform's UserDataHolder: an object carrying values by Key.
package com.intellij.openapi.util;

public interface UserDataHolder {
  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, T value);
}
