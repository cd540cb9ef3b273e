// Stand-in for the IntelliJ platform's XmlFileImpl: an XML file parsed by hand into tags that keep their offsets in the text.
package com.intellij.psi.impl.source.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.xml.XmlFile;

import java.util.ArrayDeque;
import java.util.Deque;

public class XmlFileImpl extends PsiFileImpl implements XmlFile {
  public XmlFileImpl(Project project, VirtualFile virtualFile, String text) {
    super(project, virtualFile, text);
    Deque<XmlTagImpl> open = new ArrayDeque<>();
    int i = 0;
    while ((i = text.indexOf('<', i)) >= 0) {
      if (text.startsWith("<!--", i)) {
        i = skip(text, "-->", i);
      }
      else if (text.startsWith("<![CDATA[", i)) {
        i = skip(text, "]]>", i);
      }
      else if (text.startsWith("<?", i) || text.startsWith("<!", i)) {
        i = skip(text, ">", i);
      }
      else if (text.startsWith("</", i)) {
        i = skip(text, ">", i);
        if (!open.isEmpty()) {
          // This closes whichever tag was opened last without checking its name, while IntelliJ's
          // XML parser marks a mismatched end tag as an error.
          open.pop().setEndOffset(i);
        }
      }
      else {
        int close = XmlTagImpl.startTagEnd(text, i);
        int nameEnd = i + 1;
        while (nameEnd < close && !Character.isWhitespace(text.charAt(nameEnd)) && "/>".indexOf(text.charAt(nameEnd)) < 0) {
          nameEnd++;
        }
        XmlTagImpl tag = new XmlTagImpl(this, i, close, text.substring(i + 1, nameEnd));
        (open.isEmpty() ? this : open.peek()).add(tag);
        if (text.charAt(close - 2) != '/') {
          open.push(tag);
        }
        i = close;
      }
    }
  }

  private static int skip(String text, String to, int from) {
    int at = text.indexOf(to, from);
    return at < 0 ? text.length() : at + to.length();
  }

  public XmlTagImpl getRootTag() {
    return children.isEmpty() ? null : (XmlTagImpl) children.get(0);
  }
}
