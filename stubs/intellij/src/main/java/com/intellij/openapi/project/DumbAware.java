// Stand-in for the IntelliJ platform's DumbAware: marks a part that works while indexes are built (the stand-in has no indexing).
package com.intellij.openapi.project;

public interface DumbAware {
}
