/*
 * Routes each clicked link by its URI text. The fixed summary link is sent as an event on the
 * project's message bus. IQ server links other than vulnerability pages, and non-http links, are
 * declined. All other links go to the system browser. The server URL used for matching starts as
 * the constructor value and is refreshed from application settings on every project settings
 * change.
 */
package com.telralix.iq.idea.ui;

import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.components.ClickConsumer;
import com.telralix.iq.idea.components.ComponentSummaryListener;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettingsListener;

import java.awt.Desktop;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles clicked links: navigate://view-summary shows the component summary, while external http links and IQ
 * server vulnerability links are opened in the user's default browser.
 */
public class WindowNavigateConsumer implements ClickConsumer, ProjectSettingsListener {

    private static final Logger log = LoggerFactory.getLogger(WindowNavigateConsumer.class);

    private final Project project;

    /**
     * Not final because configurationChanged replaces it, so consume always matches against the
     * latest server URL.
     */
    private String iqServerUrl;

    public WindowNavigateConsumer(Project project, String iqServerUrl) {
        this.project = project;
        this.iqServerUrl = iqServerUrl;
        // Without this subscription, configurationChanged would never run and iqServerUrl would
        // keep its constructor value.
        project.getMessageBus().connect().subscribe(ProjectSettingsListener.TOPIC, this);
    }

    @Override
    public boolean consume(URI uri) {
        String uriString = uri.toString();

        if (uriString.equals("navigate://view-summary")) {

            ComponentSummaryListener summaryListener = project.getMessageBus()
                    .syncPublisher(ComponentSummaryListener.TOPIC);

            summaryListener.showComponentSummary();
            return true;
        }

        // IQ server links other than vulnerability pages, and non-http links, are not handled here.
        if ((uriString.startsWith(this.iqServerUrl) && !uriString.contains("/vulnerabilities/"))
                || !uriString.startsWith("http")) {
            return false;
        }

        // A server link containing /vulnerabilities/ passes the check above and reaches this
        // point.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(uri);
            } catch (Exception e) {
                log.error("Unable to open url: " + uri, e);
            }
        }

        // Returns true even when browsing is unsupported or throws, so the click still counts as
        // consumed.
        return true;
    }

    @Override
    public void configurationChanged() {
        this.iqServerUrl = ApplicationSettings.getIqServerUrl();
    }
}
