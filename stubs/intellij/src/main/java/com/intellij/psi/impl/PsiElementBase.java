// Stand-in for the IntelliJ platform's PsiElementBase: a node of a parsed file, a range of the file's text (or a text of its own, when made apart from a file).
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public abstract class PsiElementBase implements PsiElement {
  protected PsiFileImpl file;
  protected int start;
  protected int end;
  protected PsiElementBase parent;
  protected final List<PsiElementBase> children = new ArrayList<>();
  private final String ownText;

  protected PsiElementBase(PsiFileImpl file, int start, int end) {
    this.file = file;
    this.start = start;
    this.end = end;
    this.ownText = null;
    if (file != null) {
      file.nodes.add(this);
    }
  }

  /** An element apart from any file, e.g. made by an element generator to replace another one. */
  protected PsiElementBase(String text) {
    this.ownText = text;
    this.end = text.length();
  }

  public void add(PsiElementBase child) {
    child.parent = this;
    children.add(child);
  }

  /** Takes the element out of its parent's children (its text is removed by the caller). */
  public void remove() {
    parent.children.remove(this);
  }

  public void setEndOffset(int end) {
    this.end = end;
  }

  @Override
  public Project getProject() {
    return file.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return file;
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return children.toArray(new PsiElement[0]);
  }

  @Override
  public String getText() {
    return ownText != null ? ownText : file.text.substring(start, end);
  }

  @Override
  public int getTextOffset() {
    return start;
  }

  public int getEndOffset() {
    return end;
  }

  /** Writes the new element's text in place of this one's (and saves the file); this element then holds it. */
  @Override
  public PsiElement replace(PsiElement newElement) {
    file.replaceText(start, end, newElement.getText(), this);
    return this;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + start + "," + end + ")";
  }
}
