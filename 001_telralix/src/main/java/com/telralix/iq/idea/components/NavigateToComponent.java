/*
 * Lets a dependency component be opened in the editor, or opens the module's library settings when
 * there is nothing to open. A subclass supplies the target through getNavigatable, and navigate
 * and canNavigateToSource both ask it each time. The helpers pick the name to look for, which is
 * the direct dependency's name when the component is transitive, and find its offset in a file by
 * running the shared visitor over the file's PSI tree. The visitor holds state between calls, so
 * setName must come before accept, and getOffset is read after it.
 */
package com.telralix.iq.idea.components;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ui.configuration.ProjectSettingsService;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NavigateToComponent<T extends PsiElementVisitor & NavigateToComponent.OffsetAware> implements Navigatable
{
  private static final Logger log = LoggerFactory.getLogger(NavigateToComponent.class);

  protected final Module module;
  
  protected final T visitor;
  
  protected Navigatable delegate = null;

  public NavigateToComponent(final Module module, final T visitor) {
    this.module = module;
    this.visitor = visitor;
  }

  protected abstract Navigatable getNavigatable();
  
  public void navigate(final boolean requestFocus) {
    final Navigatable navigatable = getNavigatable();
    if (null != navigatable) {
      navigatable.navigate(requestFocus);
    }
    else {
      log.debug("Navigate to the settings of module: {}", module.getName());
      ProjectSettingsService.getInstance(module.getProject()).openModuleLibrarySettings(module);
    }
  }

  public boolean canNavigate() {
    // This is true even when no source target exists, because navigate can always fall back to the
    // settings page.
    return true;
  }

  public boolean canNavigateToSource() {
    return null != getNavigatable() && getNavigatable().canNavigateToSource();
  }

  /**
   * Figure out which dependency name (and version) to look for
   * based on whether the dependency at hand is transitive or not.
   * 
   * @see Component#getTransitiveVia()
   */
  protected String determineLookupDependencyName(final Component component) {
    String name = component.getName();

    if (component.isTransitive()) {
      String directDependency = component.getTransitiveVia();
      
      if (StringUtils.isNotBlank(directDependency)) {
        int index = directDependency.lastIndexOf('@');
        
        if (index > 0) {
          // cut version
          name = directDependency.substring(0, index);
        }
        else {
          name = directDependency;
        }
      }
    }
    
    return name;
  }

  /**
   * Determine the navigation offset into the given file
   * based on the given dependency name (and (maybe) version).
   */
  protected int determineDependencyOffset(final VirtualFile virtualFile, 
                                          final String  name) {
    // This is 0 when the file has no PSI form, so navigation then lands at the start of the file.
    int offset = 0;

    PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(virtualFile);

    if (null != psiFile) {
      // The visitor is one instance shared by every call, so its name is set right before each
      // walk.
      visitor.setName(name);
      psiFile.accept(visitor);
      
      offset = visitor.getOffset();
    }
    return offset;
  }

  /**
   * A visitor must take a name to search for and afterwards report an offset for it.
   */
  public static interface OffsetAware {
    public void setName(String name);

    public int getOffset();
  }
}
