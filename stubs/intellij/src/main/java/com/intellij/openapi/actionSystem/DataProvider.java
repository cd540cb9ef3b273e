// Stand-in for the IntelliJ platform's DataProvider: a component that answers data requests by id.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
