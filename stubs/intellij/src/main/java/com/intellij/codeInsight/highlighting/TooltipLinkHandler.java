// Stand-in for the IntelliJ platform's TooltipLinkHandler: handles a link of a problem's text (the part after the registered prefix).
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;

public abstract class TooltipLinkHandler {
  public boolean handleLink(String refSuffix, Editor editor) {
    return false;
  }
}
