// Stand-in for the IntelliJ platform's ActionUpdateThread: where an action's update runs.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { EDT, BGT }
