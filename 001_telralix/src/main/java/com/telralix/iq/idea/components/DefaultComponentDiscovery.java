/*
 * Fallback discovery that turns the libraries of a module into components to analyze, provided the
 * module has an application id. Libraries whose name starts with the Gradle prefix yield one
 * GradleComponent per jar root, and all other libraries yield one maven-format Component per class
 * root. ComponentDiscovery.of resolves this as a project service when no registered extension
 * accepts the module. Each component carries the module, its library entry, the application id and
 * a scope mapped from the IntelliJ dependency scope.
 */
package com.telralix.iq.idea.components;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;
import com.telralix.iq.idea.components.gradle.GradleComponent;
import com.telralix.iq.idea.config.ModuleSettings;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A generic component discovery that blindly returns all libraries as on-boarded components.
 */
@Service(Service.Level.PROJECT)
public final class DefaultComponentDiscovery extends ComponentDiscovery {

    private static final Logger log = LoggerFactory.getLogger(DefaultComponentDiscovery.class);

    /**
     * Prefix that marks Gradle-imported libraries; a name equal to the prefix alone carries
     * nothing after it and is skipped.
     */
    private static final String LIBRARY_PREFIX_FOR_GRADLE = "Gradle: ";

    private static final String JAR_FILE_EXTENSION = ".jar";

    @Override
    public boolean accept(final Module module) {
        // Accepts any module, so it can serve as the catch-all discovery.
        return true;
    }

    @Override
    public List<Component> discover(final Module module) {
        log.info("  Performing generic component discovery for module {}", module.getName());

        List<Component> components = new LinkedList<>();

        final String applicationId = ModuleSettings.getInstance(module).getApplicationId();
        // Components carry the application id for their server lookups, so without one the module
        // contributes no components and its libraries are not inspected.
        if (applicationId == null) {
            return components;
        }

        final OrderEntry[] orderEntries = ModuleRootManager.getInstance(module).getOrderEntries();
        for (final OrderEntry entry : orderEntries) {
            if (entry instanceof LibraryOrderEntry libraryEntry) {
                final Library library = libraryEntry.getLibrary();

                // getLibrary can return null for an entry; such entries are logged and skipped
                // rather than failing the whole module.
                if (library == null) {
                    log.debug("Skipping library-entry with missing library: {}", libraryEntry);
                    continue;
                }

                // Only the classes roots are taken, so source and documentation roots never become
                // components.
                final VirtualFile[] virtualFiles = library.getFiles(OrderRootType.CLASSES);
                final String libraryName = library.getName();
                if (libraryName != null && libraryName.startsWith(LIBRARY_PREFIX_FOR_GRADLE)) {
                    if (!libraryName.equals(LIBRARY_PREFIX_FOR_GRADLE)) {
                        // Gradle dependency - record as GradleComponent
                        for (VirtualFile virtualFile : virtualFiles) {
                            // For Gradle libraries, non-jar roots such as directories are skipped;
                            // the Maven branch applies no such filter.
                            if (virtualFile.getName().endsWith(JAR_FILE_EXTENSION)) {
                                Component component = new GradleComponent(virtualFile, libraryName);
                                component.setLibraryEntry(libraryEntry);
                                component.setModule(module);
                                component.setApplicationId(applicationId);
                                component.setScope(fromDependencyScope(libraryEntry.getScope()));
                                components.add(component);
                            }
                        }
                    }
                } else {
                    // Reached for every other library, including one with a null name, and each
                    // class root becomes a maven-format component.
                    for (VirtualFile virtualFile : virtualFiles) {
                        // Maven dependency
                        Component component = new Component(virtualFile);
                        component.setLibraryEntry(libraryEntry);
                        component.setModule(module);
                        component.setApplicationId(applicationId);
                        component.setScope(fromDependencyScope(libraryEntry.getScope()));
                        component.setFormat("maven");
                        components.add(component);
                    }
                }
            }
        }

        return components;
    }

    /**
     * Return a ComponentScope from a DependencyScope. Scopes without a matching ComponentScope map to null.
     *
     * @param scope DependencyScope
     * @return ComponentScope
     */
    public static ComponentScope fromDependencyScope(DependencyScope scope) {
        switch (scope) {
            case COMPILE:
                return ComponentScope.COMPILE;
            case TEST:
                return ComponentScope.TEST;
            case RUNTIME:
                return ComponentScope.RUNTIME;
            case PROVIDED:
                return ComponentScope.PROVIDED;
            // EXCLUDED and any scope not listed map to null, leaving the component without a
            // scope.
            case EXCLUDED:
            default:
                return null;
        }
    }
}
