// Stand-in for the IntelliJ platform's PasswordSafeException.
package com.intellij.ide.passwordSafe;

public class PasswordSafeException extends Exception {
  public PasswordSafeException(String message, Throwable cause) {
    super(message, cause);
  }
}
