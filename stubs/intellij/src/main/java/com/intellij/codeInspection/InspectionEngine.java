// Stand-in for the IntelliJ platform's InspectionEngine: runs the registered local inspections of the file's language (XML, JSON) over each of its elements.
package com.intellij.codeInspection;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.json.psi.JsonFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlFile;

import java.util.ArrayList;
import java.util.List;

public final class InspectionEngine {
  private InspectionEngine() {
  }

  public static List<ProblemDescriptor> inspect(Project project, VirtualFile file) {
    List<ProblemDescriptor> problems = new ArrayList<>();
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // Only XML and JSON files get a language here, so any other file yields an empty list, whereas
    // the platform runs inspections registered for any language.
    String language = psiFile instanceof XmlFile ? "XML" : psiFile instanceof JsonFile ? "JSON" : null;
    for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions("com.intellij.localInspection")) {
      Class<?> type = PluginManagerCore.loadClass(extension, extension.attribute("implementationClass"));
      if (type == null || language == null || !language.equals(extension.attribute("language"))) {
        continue;
      }
      try {
        ProblemsHolder holder = new ProblemsHolder(psiFile);
        visit(psiFile, ((LocalInspectionTool) type.getConstructor().newInstance()).buildVisitor(holder, true));
        problems.addAll(holder.getResults());
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + type.getName(), e);
      }
    }
    return problems;
  }

  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child : element.getChildren()) {
      visit(child, visitor);
    }
  }
}
