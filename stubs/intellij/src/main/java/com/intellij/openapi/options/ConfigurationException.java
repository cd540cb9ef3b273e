// Stand-in for the IntelliJ platform's ConfigurationException: settings that cannot be applied.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  public ConfigurationException(String message) {
    super(message);
  }
}
