// Stand-in for the IntelliJ platform's PsiFileImpl: a file's text with the elements parsed from it; an edit replaces a range of the text, moves the elements after it and saves the file.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PsiFileImpl extends PsiElementBase implements PsiFile {
  final StringBuilder text;
  final List<PsiElementBase> nodes = new ArrayList<>();
  private final Project project;
  private final VirtualFile virtualFile;

  public PsiFileImpl(Project project, VirtualFile virtualFile, String text) {
    super(null, 0, text.length());
    this.file = this;
    this.project = project;
    this.virtualFile = virtualFile;
    this.text = new StringBuilder(text);
    nodes.add(this);
  }

  public String getFileText() {
    return text.toString();
  }

  /**
   * Replaces [from, to) with the text: the owner (the element edited) ends after the new text, elements holding the
   * range grow, elements after it move, elements inside it are gone. The file is saved.
   */
  public void replaceText(int from, int to, String replacement, PsiElementBase owner) {
    text.replace(from, to, replacement);
    int delta = replacement.length() - (to - from);
    nodes.removeIf(n -> n != owner && from < to && n.start >= from && n.end <= to && n.start < to);
    for (PsiElementBase n : nodes) {
      if (n == owner) {
        n.end += delta;
      }
      else if (n.start >= to) {
        n.start += delta;
        n.end += delta;
      }
      else if (from == to ? n.start < from && n.end > from : n.start <= from && n.end >= to) {
        n.end += delta;
      }
    }
    try {
      Files.writeString(virtualFile.toNioPath(), text, StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return virtualFile;
  }

  @Override
  public PsiFile getOriginalFile() {
    return this;
  }

  @Override
  public String getText() {
    return text.toString();
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }
}
