/*
 * Builds a navigation target that opens a node module's package.json at the property name
 * declaring a given component. getNavigatable finds package.json, works out the lookup name and
 * offset through the base class, and caches the resulting navigatable in delegate. The
 * CustomJsonElementVisitor handed to the superclass does the search: setName resets it, and
 * visiting records the offset of a matching property-name literal.
 */
package com.telralix.iq.idea.components.node;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.impl.JsonRecursiveElementVisitor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.telralix.iq.idea.components.NavigateToComponent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to navigate to a component definition.
 * This class is specialized for node components.
 */
public class NavigateToNodeComponent extends NavigateToComponent<NavigateToNodeComponent.CustomJsonElementVisitor>
    implements Navigatable {

  private static final Logger log = LoggerFactory.getLogger(NavigateToNodeComponent.class);

  private final NodeComponent component;

  public NavigateToNodeComponent(final NodeComponent component) {
    super(component.getModule(), new CustomJsonElementVisitor());
    this.component = component;
  }

  @Override
  protected Navigatable getNavigatable() {

    // The navigatable is built once and then reused. If package.json is absent, delegate stays
    // null and the lookup is tried again on the next call.
    if (delegate == null) {
      final VirtualFile packageJson = NodeModuleUtil.getPackageJson(module);

      if (packageJson != null) {
        String packageId = determineLookupDependencyName(component);
        log.debug("Navigate to dependency declaration of: {} in module: {}", packageId, module.getName());
        int offset = determineDependencyOffset(packageJson, packageId);
        delegate = PsiNavigationSupport.getInstance().createNavigatable(module.getProject(), packageJson, offset);
      }
    }
    return delegate;
  }

  /**
   * Visitor to search children in the package.json which match the given (package name) value,
   * and provides the offset in the source file of the found match.
   */
  protected static class CustomJsonElementVisitor extends JsonRecursiveElementVisitor
      implements NavigateToComponent.OffsetAware {

    private String packageId;
    private int offset;

    @Override
    public void setName(String name) {
      // A JSON string literal's text includes its quotes, so the name is quoted to compare
      // directly; for example, lodash becomes "lodash". Resetting offset to 0 means a search with
      // no match reports the start of the file.
      packageId = '\"' + name + '\"';
      offset = 0;
    }

    @Override
    public int getOffset() {
      return offset;
    }

    public void visitStringLiteral(final @NotNull JsonStringLiteral stringLiteral) {
      String text = stringLiteral.getText();

      // Only property names match, so a value string equal to the package name is ignored. When
      // several keys match, each match overwrites offset and the last one visited wins.
      if (stringLiteral.isPropertyName() && packageId.equals(text)) {
        offset = stringLiteral.getTextOffset();
      }
    }
  }
}
