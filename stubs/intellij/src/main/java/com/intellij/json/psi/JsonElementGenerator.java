// Stand-in for the IntelliJ platform's JsonElementGenerator: new JSON elements (the stand-in has no JSON parser yet).
package com.intellij.json.psi;

import com.intellij.openapi.project.Project;

public class JsonElementGenerator {
  public JsonElementGenerator(Project project) {
  }

  public JsonStringLiteral createStringLiteral(String unescapedContent) {
    throw new UnsupportedOperationException("The stand-in IDE has no JSON parser yet");
  }
}
