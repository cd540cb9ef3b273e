/*
 * Models one installed PyPI package as a component, fixing its format, icon and PyPI coordinates,
 * and supplies a navigation target into the module's manifest.
 */
package com.telralix.iq.idea.components.python;

import com.intellij.pom.Navigatable;
import com.jetbrains.python.PythonFileType;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentScope;

public class PythonComponent
        extends Component {

    /**
     * Name of the package recorded as requiring this one, or null for a direct dependency; its
     * presence alone sets the transitive flag.
     */
    private final String transitiveSource;

    public PythonComponent(final String name,
                           final String version,
                           final String transitiveSource,
                           final ComponentScope scope,
                           final String path) {
        super(path);
        this.transitiveSource = transitiveSource;

        setName(name);
        setVersion(version);
        setTransitive(transitiveSource != null);
        setScope(scope);
        setFormat("pypi");
        setIcon(PythonFileType.INSTANCE.getIcon());
    }

    @Override
    public String getTransitiveVia() {
        return transitiveSource;
    }

    @Override
    public String toString() {
        return String.format(
            "[python]: %s@%s (%s)",
            getName(),
            getVersion(),
            this.isTransitive() ? "transitive" : "direct"
        );
    }

    @Override
    public ComponentIdentifier getComponentIdentifier() {
        // Only name and version feed the coordinates; the other two arguments are passed as null.
        return ComponentIdentifier.createPypiCoordinates(getName(), getVersion(), null, null);
    }

    @Override
    public Navigatable getNavigatable() {
        // A new navigation object is created on each call, so the target it caches lives only as
        // long as that object.
        return new NavigateToPythonComponent(this);
    }

}
