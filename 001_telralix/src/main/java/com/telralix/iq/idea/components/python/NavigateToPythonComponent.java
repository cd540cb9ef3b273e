/*
 * Builds an editor navigation target that opens the manifest declaring a Python component and
 * places the caret at that declaration. The module's Pipfile, pyproject.toml and requirements.txt
 * are tried in turn, and the first existing one is used. The nested visitor is handed to the
 * parent at construction and finds a declaration's offset by matching the file text with a regular
 * expression. The resulting target is stored in the inherited delegate field, so later calls reuse
 * it.
 */
package com.telralix.iq.idea.components.python;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.telralix.iq.idea.components.NavigateToComponent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NavigateToPythonComponent
        extends NavigateToComponent<NavigateToPythonComponent.CustomElementVisitor> implements Navigatable {

    private static final Logger log = LoggerFactory.getLogger(NavigateToPythonComponent.class);

    private final PythonComponent component;

    public NavigateToPythonComponent(final PythonComponent component) {
        super(component.getModule(), new CustomElementVisitor());
        this.component = component;
    }

    /**
     * Tries the manifests in a fixed order and stops at the first that yields a target, so a
     * module with both a Pipfile and a requirements.txt navigates into the Pipfile; returns null
     * when none of the three files exists.
     */
    @Override
    protected Navigatable getNavigatable() {
        if (delegate == null) {
            // for pipenv
            VirtualFile file = PythonModuleUtil.getPipfile(module);
            delegate = getNavigatableForFile(file);
        }
        if (delegate == null) {
            // for pyproject.toml
            VirtualFile file = PythonModuleUtil.getPyProjectToml(module);
            delegate = getNavigatableForFile(file);
        }
        if (delegate == null) {
            // for requirements
            VirtualFile file = PythonModuleUtil.getRequirementsTxt(module);
            delegate = getNavigatableForFile(file);
        }

        return delegate;
    }

    /**
     * Returns null for a missing file so the caller falls through to the next manifest; otherwise
     * the target points into that file at the offset found for the component's lookup name.
     */
    private Navigatable getNavigatableForFile(final VirtualFile file) {

        if (file != null) {
            String packageId = determineLookupDependencyName(component);
            log.debug("Navigate to dependency declaration of: {} in module: {}", packageId, module.getName());
            int offset = determineDependencyOffset(file, packageId);
            log.debug("offset: {}", offset);

            return PsiNavigationSupport.getInstance().createNavigatable(module.getProject(), file, offset);
        }

        return null;
    }

    /**
     * Holds the name being sought and the offset of its match; setName must be called before a
     * file is visited, and it also clears any offset left from an earlier search.
     */
    protected static class CustomElementVisitor extends PsiElementVisitor implements NavigateToComponent.OffsetAware {

        private String packageId;
        private int offset;

        @Override
        public void setName(final String name) {
            this.packageId = name;
            // Resetting to 0 means a name with no match yields the start of the file rather than a
            // stale offset.
            this.offset = 0;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public void visitFile(@NotNull final PsiFile file) {

            String fileText = file.getText();

            // A line break must come before the name, so a declaration on the very first line
            // never matches. Matches name = ... or "name" = ... in any letter case. A
            // requirements.txt line such as name==1.0, name>=1.0 or name~=1.0 also matches on its
            // first operator character.
            Pattern pattern = Pattern.compile("[\n\r]\\s*\"?" + packageId + "\"?\\s*[=<>~!]", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(fileText);

            // Only the first match is kept: for [packages] followed by a line break and requests =
            // "*", the match begins at the break at index 10, so the stored offset is 11, where
            // requests starts.
            if (matcher.find()) {
                // skip the leading line break
                this.offset = (matcher.start() + 1);
            }
        }
    }
}
