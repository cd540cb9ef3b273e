// Stand-in for the IntelliJ platform's JsonElementGenerator: new JSON elements, to replace others with.
package com.intellij.json.psi;

import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.openapi.project.Project;

public class JsonElementGenerator {
  public JsonElementGenerator(Project project) {
  }

  public JsonStringLiteral createStringLiteral(String unescapedContent) {
    return JsonFileImpl.createStringLiteral(unescapedContent);
  }
}
