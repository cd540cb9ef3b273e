/*
 * Decides whether a module is handled by Maven. It requires four things: the plugin's Maven
 * capability, a project Maven manager, the module being mavenized, and a Maven project found for
 * the module.
 */
package com.telralix.iq.idea.components.maven;

import com.intellij.openapi.module.Module;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import org.jetbrains.idea.maven.project.MavenProjectsManager;

public class MavenModuleUtility {
    public boolean isMaven(final Module module) {
        // The capability is checked first, so the Maven API is only reached when the plugin
        // reports Maven support.
        if (!isMavenPluginPresent()) {
            return false;
        }

        MavenProjectsManager mavenProjectsManager = MavenProjectsManager.getInstance(module.getProject());
        if (mavenProjectsManager == null) {
            return false;
        }

        // Being mavenized is not enough; a module without a found Maven project is rejected.
        return mavenProjectsManager.isMavenizedModule(module) && mavenProjectsManager.findProject(module) != null;
    }

    private boolean isMavenPluginPresent() {
        PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();
        return capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.MAVEN);
    }
}
