/*
 * Forwards link clicks for a package id to the shared handler from BaseInspectionLinkHandler,
 * always naming the npm ecosystem, so callers pass only the id and the editor.
 */
package com.telralix.iq.idea.components.node.inspection;

import com.intellij.openapi.editor.Editor;
import com.telralix.iq.idea.components.BaseInspectionLinkHandler;

import org.jetbrains.annotations.NotNull;

public class NodeInspectionLinkHandler extends BaseInspectionLinkHandler
{
  public NodeInspectionLinkHandler()
  {
    super();
  }

  @Override
  public boolean handleLink(@NotNull String packageId, @NotNull Editor editor)
  {
    return handleLink("npm", packageId, editor);
  }
}
