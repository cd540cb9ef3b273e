// Stand-in for the IntelliJ platform's DomElementAnnotationHolder: takes the problems a DOM inspection finds.
package com.intellij.util.xml.highlighting;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.util.xml.DomElement;

public interface DomElementAnnotationHolder {
  Object createProblem(DomElement domElement, HighlightSeverity highlightType, String message);
}
