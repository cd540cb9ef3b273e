/*
 * Handles links clicked in the component views. A fixed navigate URI shows the component summary,
 * http links outside the IQ server open in the system browser, and anything else is returned as
 * not consumed. The server URL prefix stays current because the constructor subscribes this
 * instance to settings changes.
 */
package com.telralix.iq.idea.components;

import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettingsListener;

import java.awt.Desktop;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Click consumer that shows the component summary or opens external links in the browser.
 */
public class WindowNavigateConsumer
    implements ClickConsumer, ProjectSettingsListener
{
  private static final Logger log = LoggerFactory.getLogger(WindowNavigateConsumer.class);

  private final Project project;

  private String iqServerUrl;

  public WindowNavigateConsumer(final Project project,
                                final String iqServerUrl)
  {
    this.project = project;
    this.iqServerUrl = iqServerUrl;

    project.getMessageBus().connect().subscribe(ProjectSettingsListener.TOPIC, this);
  }

  @Override
  public boolean consume(final URI uri) {
    // Checks run in order, summary URI first; a link under iqServerUrl falls to the else branch
    // and returns false.
    if (uri.toString().equals("navigate://view-summary")) {
      project.getMessageBus().syncPublisher(ComponentSummaryListener.TOPIC).showComponentSummary();
    }
    else if (!uri.toString().startsWith(iqServerUrl) && uri.toString().startsWith("http")) {
      // Without browse support the link is still reported as consumed.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        try {
          Desktop.getDesktop().browse(uri);
        }
        catch (Exception e) {
          log.error("Unable to open url: " + uri, e);
        }
      }
    }
    else {
      return false;
    }
    return true;
  }

  @Override
  public void configurationChanged() {
    // Re-reads the URL from application settings, so later prefix tests use the saved value.
    iqServerUrl = ApplicationSettings.getIqServerUrl();
  }
}
