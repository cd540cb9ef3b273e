// Stand-in for the JavaScript plug-in's PackageJsonUtil: whether an element is a package.json file.
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.json.psi.JsonFile;
import com.intellij.psi.PsiElement;

public final class PackageJsonUtil {
  private PackageJsonUtil() {
  }

  public static boolean isPackageJsonFile(PsiElement element) {
    return element instanceof JsonFile && "package.json".equals(((JsonFile) element).getVirtualFile().getName());
  }
}
