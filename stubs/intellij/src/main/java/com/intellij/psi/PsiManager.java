// Stand-in for the IntelliJ platform's PsiManager: parses a file on each request (XML, JSON, else plain text) from its current text.
package com.intellij.psi;

import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PsiManager {
  private final Project project;

  private PsiManager(Project project) {
    this.project = project;
  }

  public static PsiManager getInstance(Project project) {
    return new PsiManager(project);
  }

  public Project getProject() {
    return project;
  }

  /**
   * Each call parses the file anew and gives a new PsiFile, while IntelliJ keeps one cached
   * PsiFile per VirtualFile.
   */
  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) {
      return null;
    }
    String text;
    try {
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return null;
    }
    String extension = String.valueOf(file.getExtension()).toLowerCase();
    if (extension.equals("xml") || extension.equals("pom")) {
      return new XmlFileImpl(project, file, text);
    }
    return extension.equals("json") ? new JsonFileImpl(project, file, text) : new PsiFileImpl(project, file, text);
  }
}
