// Stand-in for the IntelliJ platform's StorageScheme.
package com.intellij.openapi.components;

public enum StorageScheme { DEFAULT, DIRECTORY_BASED }
