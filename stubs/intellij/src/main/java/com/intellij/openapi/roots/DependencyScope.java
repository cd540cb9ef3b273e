// Stand-in for the IntelliJ platform's DependencyScope.
package com.intellij.openapi.roots;

public enum DependencyScope { COMPILE, TEST, RUNTIME, PROVIDED, EXCLUDED }
