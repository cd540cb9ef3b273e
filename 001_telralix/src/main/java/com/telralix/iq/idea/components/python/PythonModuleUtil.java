/*
 * Decides whether a module is a Python module and locates its Python SDK and dependency manifests.
 * isPythonModule requires the Python plugin capability and then a detectable SDK. The manifest
 * getters resolve a fixed file name against the module base directory and return a virtual file
 * only when it exists on disk.
 */
package com.telralix.iq.idea.components.python;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.JdkOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.jetbrains.python.module.PyModuleService;
import com.telralix.iq.idea.util.ModuleUtil;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PythonModuleUtil {

    private static final Logger log = LoggerFactory.getLogger(PythonModuleUtil.class);

    public static final String REQUIREMENTS_TXT = "requirements.txt";
    public static final String PIPFILE = "Pipfile";
    public static final String PYPROJECT_TOML = "pyproject.toml";

    public static boolean isPythonModule(final Module module) {
        // always check for plugin presence
        if (!isPythonPluginPresent()) {
            return false;
        }

        return detectPythonSdk(module) != null;
    }

    private static boolean isPythonPluginPresent() {
        PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();
        return capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.PYTHON);
    }

    /**
     * Asks the Python plugin for the module's SDK first; if it has none, scans the module's order
     * entries and takes the first SDK entry whose type name equals Python SDK in any letter case.
     * Returns null when neither finds one.
     */
    public static Sdk detectPythonSdk(final Module module) {
        PyModuleService pyModuleService = PyModuleService.getInstance();
        Sdk pythonSdk = pyModuleService.findPythonSdk(module);

        if (pythonSdk != null) {
            log.debug("Module Python Sdk: {}", pythonSdk);
        }
        else {
            OrderEntry[] orderEntries = ModuleRootManager.getInstance(module).getOrderEntries();
            for (OrderEntry entry : orderEntries) {
                if (entry instanceof JdkOrderEntry) {
                    JdkOrderEntry jdkOrderEntry = (JdkOrderEntry)entry;
                    Sdk sdk = jdkOrderEntry.getJdk();
                    // An SDK entry can point at no SDK, so such an entry is skipped rather than
                    // dereferenced.
                    if (sdk != null) {
                        if ("Python SDK".equalsIgnoreCase(sdk.getSdkType().getName())) {
                            pythonSdk = sdk;
                            log.debug("OrderEntry Python Sdk: {}", pythonSdk);
                            break;
                        }
                    }
                }
            }
        }
        return pythonSdk;
    }


    @Nullable
    public static VirtualFile getRequirementsTxt(final Module module) {
        return getVirtualFile(module, REQUIREMENTS_TXT);
    }

    @Nullable
    public static VirtualFile getPipfile(final Module module) {
        return getVirtualFile(module, PIPFILE);
    }

    @Nullable
    public static VirtualFile getPyProjectToml(final Module module) {
        return getVirtualFile(module, PYPROJECT_TOML);
    }

    /**
     * Returns null when the module base is unknown or the file is absent; for a base of /work/app
     * and Pipfile it checks /work/app/Pipfile. The virtual file system lookup can itself return
     * null if it does not find the path.
     */
    @Nullable
    private static VirtualFile getVirtualFile(final Module module, final String filename) {
        Path moduleBase = ModuleUtil.getModuleBase(module);
        if (moduleBase != null) {
            Path path = moduleBase.resolve(filename);
            // Checking the real file system first means a missing manifest is never looked up in
            // the virtual file system.
            if (Files.exists(path)) {
                return VirtualFileManager.getInstance().findFileByNioPath(path);
            }
        }

        return null;
    }
}
