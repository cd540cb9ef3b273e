// Stand-in for the IntelliJ platform's JsonFileImpl: a JSON file read by a small parser into objects, arrays, properties and literals that keep their offsets.
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.PsiFileImpl;

public class JsonFileImpl extends PsiFileImpl implements JsonFile {
  private final String source;
  private int pos;

  public JsonFileImpl(Project project, VirtualFile virtualFile, String text) {
    super(project, virtualFile, text);
    this.source = text;
    skipSpace();
    if (pos < source.length()) {
      add(parseValue(false));
    }
  }

  private void skipSpace() {
    while (pos < source.length() && Character.isWhitespace(source.charAt(pos))) {
      pos++;
    }
  }

  private PsiElementBase parseValue(boolean propertyName) {
    int start = pos;
    char c = source.charAt(pos);
    if (c == '"') {
      for (pos++; pos < source.length() && source.charAt(pos) != '"'; pos++) {
        if (source.charAt(pos) == '\\') {
          pos++;
        }
      }
      pos = Math.min(pos + 1, source.length());
      return new StringLiteral(this, start, pos, propertyName);
    }
    if (c != '{' && c != '[') {
      while (pos < source.length() && ",}] \t\r\n".indexOf(source.charAt(pos)) < 0) {
        pos++;
      }
      return new Value(this, start, pos);
    }
    // Objects, arrays, numbers, booleans and null all become plain Value elements here, where
    // IntelliJ gives JsonObject, JsonArray and typed literal elements.
    Value container = new Value(this, start, start);
    char close = c == '{' ? '}' : ']';
    pos++;
    skipSpace();
    while (pos < source.length() && source.charAt(pos) != close) {
      int before = pos;
      if (c == '{') {
        int propertyStart = pos;
        PsiElementBase name = parseValue(true);
        skipSpace();
        pos++; // ':'
        skipSpace();
        PsiElementBase value = parseValue(false);
        Property property = new Property(this, propertyStart, value.getEndOffset());
        property.add(name);
        property.add(value);
        container.add(property);
      }
      else {
        container.add(parseValue(false));
      }
      skipSpace();
      // Malformed input is stepped over, one character at a time when nothing was read, rather
      // than turned into error elements as IntelliJ's parser does.
      if (pos < source.length() && source.charAt(pos) == ',' || pos == before) {
        pos++;
        skipSpace();
      }
    }
    pos = Math.min(pos + 1, source.length());
    container.setEndOffset(pos);
    return container;
  }

  /** A string literal apart from any file, holding the quoted, escaped text of the value. */
  public static JsonStringLiteral createStringLiteral(String value) {
    // Only backslashes and double quotes are escaped here; IntelliJ's generator also escapes
    // control characters such as newlines.
    return new StringLiteral("\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
  }

  /** An object, array, number, boolean or null. */
  private static final class Value extends PsiElementBase {
    Value(JsonFileImpl file, int start, int end) {
      super(file, start, end);
    }
  }

  private static final class Property extends PsiElementBase implements JsonProperty {
    Property(JsonFileImpl file, int start, int end) {
      super(file, start, end);
    }

    @Override
    public String getName() {
      return ((JsonStringLiteral) children.get(0)).getValue();
    }

    @Override
    public PsiElement getValue() {
      return children.get(1);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      if (visitor instanceof JsonElementVisitor) {
        ((JsonElementVisitor) visitor).visitProperty(this);
      }
      else {
        visitor.visitElement(this);
      }
    }
  }

  private static final class StringLiteral extends PsiElementBase implements JsonStringLiteral {
    private final boolean propertyName;

    StringLiteral(JsonFileImpl file, int start, int end, boolean propertyName) {
      super(file, start, end);
      this.propertyName = propertyName;
    }

    StringLiteral(String text) {
      super(text);
      this.propertyName = false;
    }

    @Override
    public boolean isPropertyName() {
      return propertyName;
    }

    @Override
    public String getValue() {
      String text = getText();
      StringBuilder value = new StringBuilder();
      for (int i = 1; i < text.length() - 1; i++) {
        char c = text.charAt(i);
        if (c == '\\' && i + 1 < text.length() - 1) {
          c = text.charAt(++i);
          if (c == 'u') {
            c = (char) Integer.parseInt(text.substring(i + 1, i + 5), 16);
            i += 4;
          }
          else {
            c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
          }
        }
        value.append(c);
      }
      return value.toString();
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      if (visitor instanceof JsonElementVisitor) {
        ((JsonElementVisitor) visitor).visitStringLiteral(this);
      }
      else {
        visitor.visitElement(this);
      }
    }
  }
}
