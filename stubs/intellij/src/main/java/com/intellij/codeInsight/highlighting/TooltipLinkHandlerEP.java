// Stand-in for the IntelliJ platform's TooltipLinkHandlerEP: hands a link to the codeInsight.linkHandler registered for its prefix.
package com.intellij.codeInsight.highlighting;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.editor.Editor;

public final class TooltipLinkHandlerEP {
  private TooltipLinkHandlerEP() {
  }

  public static boolean handleLink(String ref, Editor editor) {
    for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions("com.intellij.codeInsight.linkHandler")) {
      String prefix = extension.attribute("prefix");
      Class<?> type = PluginManagerCore.loadClass(extension, extension.attribute("handlerClass"));
      if (prefix != null && ref.startsWith(prefix) && type != null) {
        try {
          // Builds a new handler per call, whereas the platform creates each registered handler
          // once and reuses it.
          return ((TooltipLinkHandler) type.getConstructor().newInstance()).handleLink(ref.substring(prefix.length()), editor);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
      }
    }
    return false;
  }
}
