/*
 * Lists the packages installed in a Python module's SDK as components tagged with the module's
 * application id. discover checks for an application id, finds the SDK and asks its package
 * manager for the installed packages. It then builds a map from each required package name to a
 * package that requires it, before creating one component per package. A package found in that map
 * becomes transitive via the mapped package; one found nowhere is direct.
 */
package com.telralix.iq.idea.components.python.discovery;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyRequirement;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentDiscovery;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.components.python.PythonComponent;
import com.telralix.iq.idea.components.python.PythonModuleUtil;
import com.telralix.iq.idea.config.ModuleSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as an IntelliJ service; accept limits discovery to modules that have the Python
 * plugin and a Python SDK.
 */
@Service
public final class PythonComponentDiscovery
        extends ComponentDiscovery {
    private static final Logger log = LoggerFactory.getLogger(PythonComponentDiscovery.class);

    @Override
    public boolean accept(final Module module) {
        return PythonModuleUtil.isPythonModule(module);
    }

    @Override
    public List<Component> discover(final Module module) {

        log.info("  Performing Python component discovery for module {}", module.getName());

        List<Component> components = new LinkedList<>();

        // nothing to discover without a configured application id
        String applicationId = ModuleSettings.getInstance(module).getApplicationId();
        // Returns the empty list, as the method also does when no SDK or no package list is found.
        if (applicationId == null) {
            return components;
        }

        // Gather all package dependencies
        Sdk pythonSdk = PythonModuleUtil.detectPythonSdk(module);

        if (pythonSdk != null) {
            final PyPackageManager pyPackageManager = PyPackageManager.getInstance(pythonSdk);

            final List<PyPackage> packages = pyPackageManager.getPackages();
            if (packages != null) {


                log.debug("packages: {}", packages);

                collectComponents(packages, applicationId, module, components);
            }
        }

        return components;
    }

    /**
     * Each package yields one component with scope PYTHON_ALL and a path made of its install
     * location, a slash and its name, such as /venv/lib/site-packages/requests. The map is
     * complete before the loop starts, so every package can find its requirer.
     */
    private void collectComponents(List<PyPackage> packages, final String applicationId,
                                   final Module module, final List<Component> components) {
        // Build the dependencies first so that we know whether a package is pulled in "via" a transitive dependency.
        Map<String,String> transitiveMap = buildTransitiveMap(packages);

        for (PyPackage pyPackage : packages) {
            String packageName = pyPackage.getName();
            // Null for a package that no listed package requires, which makes its component
            // direct.
            String transitiveSource = transitiveMap.get(packageName);
            PythonComponent pyComponent =
                new PythonComponent(packageName, pyPackage.getVersion(), transitiveSource, ComponentScope.PYTHON_ALL,
                                           pyPackage.getLocation() + "/" + packageName);
            pyComponent.setApplicationId(applicationId);
            pyComponent.setModule(module);
            components.add(pyComponent);
        }
    }


    /**
     * Maps each requirement name to the first package, in list order, that declares it;
     * computeIfAbsent keeps that first entry, so if A and B both require C, C maps to A.
     */
    private Map<String,String> buildTransitiveMap(List<PyPackage> packages) {
        Map<String,String> transitiveMap = new HashMap<>();
        for (PyPackage pyPackage : packages) {
            String name = pyPackage.getName();
            List<PyRequirement> requirements = pyPackage.getRequirements();
            for (PyRequirement requirement : requirements) {
                transitiveMap.computeIfAbsent(requirement.getName(), k -> name);
            }
        }
        return transitiveMap;
    }

}
