// Stand-in for the IntelliJ platform's RoamingType.
package com.intellij.openapi.components;

public enum RoamingType { DEFAULT, DISABLED }
