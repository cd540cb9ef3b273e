package com.telralix.iq.idea.components;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An extension-point for on-boarded component discovery.
 */
public abstract class ComponentDiscovery {

    /**
     * The name of the component discovery extension-point.
     */
    private static final String EXTENSION_POINT = "componentDiscovery";

    /**
     * The extension point name for component discovery.
     */
    private static final ExtensionPointName<ComponentDiscovery> EXTENSION_POINT_NAME = ExtensionPointName.create("com.telralix.nexus-iq." + EXTENSION_POINT);

    /**
     * Determines if the component-discovery supports discovering components in the specified module.
     *
     * @param module the module
     * @return true if the component-discovery supports discovering components in the specified module
     */
    public abstract boolean accept(final Module module);

    /**
     * Discovers the on-boarded components in the specified module.
     *
     * @param module the module
     * @return the discovered components in the module; never null
     */
    public abstract List<Component> discover(final Module module);

    /**
     * Returns the list of component-discovery that accept the specified module,
     * falling back to the default component-discovery if none do.
     *
     * @param module the module
     * @return a list of component-discovery for the module
     */
    public static List<ComponentDiscovery> of(final Module module) {
        // Every registered extension that accepts the module is used, in extension-list order.
        List<ComponentDiscovery> componentDiscoveryList = EXTENSION_POINT_NAME.getExtensionList().stream()
            .filter(d -> d.accept(module))
            .collect(Collectors.toList());
        if (componentDiscoveryList.isEmpty()) {
            // The returned list is never empty. When no extension accepts the module, the
            // project's DefaultComponentDiscovery service is used alone.
            componentDiscoveryList = new LinkedList<>();
            componentDiscoveryList.add(module.getProject().getService(DefaultComponentDiscovery.class));
        }
        return componentDiscoveryList;
    }
}
