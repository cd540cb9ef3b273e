/*
 * Opens a clicked link for a Maven artifact by passing it to the shared link handler with the
 * ecosystem key fixed to "maven".
 */
package com.telralix.iq.idea.components.maven.inspection;

import com.intellij.openapi.editor.Editor;
import com.telralix.iq.idea.components.BaseInspectionLinkHandler;

import org.jetbrains.annotations.NotNull;

public class MavenInspectionLinkHandler extends BaseInspectionLinkHandler {

  public boolean handleLink(@NotNull final String artifactId, @NotNull final Editor editor) {
    return handleLink("maven", artifactId, editor);
  }
}
