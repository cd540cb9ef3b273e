// Stand-in for the IntelliJ platform's XmlTagImpl: a tag of a parsed XML file; changing its text, adding or deleting tags edits the file.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;

public class XmlTagImpl extends PsiElementBase implements XmlTag {
  private final String name;

  XmlTagImpl(XmlFileImpl file, int start, int end, String name) {
    super(file, start, end);
    this.name = name;
  }

  /** The offset after the '>' of the start tag beginning at 'from' (quoted '>' skipped). */
  static int startTagEnd(CharSequence text, int from) {
    char quote = 0;
    for (int i = from; i < text.length(); i++) {
      char c = text.charAt(i);
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      }
      else if (c == '"' || c == '\'') {
        quote = c;
      }
      else if (c == '>') {
        return i + 1;
      }
    }
    return text.length();
  }

  private String text() {
    return file.getFileText();
  }

  private boolean isEmptyTag() {
    return text().charAt(startTagEnd(text(), start) - 2) == '/';
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public XmlTag[] getSubTags() {
    return children.toArray(new XmlTag[0]);
  }

  public XmlTagImpl findFirstSubTag(String tagName) {
    for (XmlTag tag : getSubTags()) {
      if (tag.getName().equals(tagName)) {
        return (XmlTagImpl) tag;
      }
    }
    return null;
  }

  @Override
  public XmlTagValue getValue() {
    return new XmlTagValue() {
      @Override
      public String getText() {
        if (isEmptyTag()) {
          return "";
        }
        return text().substring(startTagEnd(text(), start), text().lastIndexOf("</", end - 1));
      }

      @Override
      public void setText(String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        setContent(escaped);
      }
    };
  }

  private void setContent(String content) {
    if (isEmptyTag()) {
      file.replaceText(start, end, "<" + name + ">" + content + "</" + name + ">", this);
    }
    else {
      file.replaceText(startTagEnd(text(), start), text().lastIndexOf("</", end - 1), content, this);
    }
  }

  /** The white space before the tag on its line. */
  private String indent() {
    int lineStart = text().lastIndexOf('\n', start - 1) + 1;
    String before = text().substring(lineStart, start);
    return before.isBlank() ? before : "";
  }

  /** Adds an empty sub-tag after the last one, on a line of its own. */
  public XmlTagImpl addSubTag(String tagName) {
    String indent = indent();
    String childIndent;
    if (!children.isEmpty()) {
      childIndent = ((XmlTagImpl) children.get(0)).indent();
    }
    else {
      XmlTagImpl root = ((XmlFileImpl) file).getRootTag();
      String first = root.children.isEmpty() ? "" : ((XmlTagImpl) root.children.get(0)).indent();
      String unit = first.startsWith(root.indent()) && first.length() > root.indent().length() ? first.substring(root.indent().length()) : "  ";
      childIndent = indent + unit;
    }
    String tag = "<" + tagName + "></" + tagName + ">";
    int at;
    if (children.isEmpty()) {
      setContent("\n" + childIndent + tag + "\n" + indent);
      at = startTagEnd(text(), start) + 1 + childIndent.length();
    }
    else {
      int after = children.get(children.size() - 1).getEndOffset();
      file.replaceText(after, after, "\n" + childIndent + tag, null);
      at = after + 1 + childIndent.length();
    }
    XmlTagImpl child = new XmlTagImpl((XmlFileImpl) file, at, at + tag.length(), tagName);
    add(child);
    return child;
  }

  /** Removes the tag (and its line, when nothing else is on it) from the file. */
  public void delete() {
    int from = start;
    int lineStart = text().lastIndexOf('\n', start - 1);
    if (lineStart >= 0 && text().substring(lineStart, start).isBlank()) {
      from = lineStart;
    }
    file.replaceText(from, end, "", null);
    remove();
  }
}
