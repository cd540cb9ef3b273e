/*
 * Shows a component's details page from the configured server in an embedded browser tab. It gets
 * the project's settings, instance id provider and HTTP headers provider, then listens on the
 * project bus for details requests. A request for a Component is turned into Maven coordinates and
 * passed to the detailed overload. That overload builds the page URL, opens it, and then retitles
 * and selects this panel's tab on the UI thread. When the page finishes loading, the browser is
 * given the headers from the provider.
 */
package com.telralix.iq.idea.components;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.browser.Browser;
import com.telralix.iq.idea.browser.BrowserFactory;
import com.telralix.iq.idea.client.HttpHeadersProvider;
import com.telralix.iq.idea.client.InstanceIdProvider;
import com.telralix.iq.idea.config.ProjectSettings;
import com.telralix.iq.idea.util.ActionsHelper;
import com.telralix.iq.idea.util.ComponentHelper;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.Json;
import com.telralix.iq.idea.util.NotificationHelper;
import com.telralix.iq.idea.util.UrlBuilder;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel for viewing component details.
 */
public class DetailsPanel
    extends SimpleToolWindowPanel
    implements DetailsListener, Disposable
{
  private static final Logger log = LoggerFactory.getLogger(DetailsPanel.class);

  private final Project project;

  private final ContentManager contentManager;

  private final ProjectSettings projectSettings;

  private final InstanceIdProvider instanceIdProvider;

  private final HttpHeadersProvider httpHeadersProvider;

  private Browser browser;

  public DetailsPanel(final Project project, final ContentManager contentManager) {
    super(false, true);
    this.project = project;
    this.contentManager = contentManager;

    // These are looked up once here, while each URL's server address, instance id and headers are
    // read fresh on every request.
    this.projectSettings = ComponentHelper.requireComponent(project, ProjectSettings.class);
    this.instanceIdProvider = ComponentHelper.requireComponent(project, InstanceIdProvider.class);
    this.httpHeadersProvider = ComponentHelper.requireComponent(project, HttpHeadersProvider.class);

    setToolbar(ActionsHelper.createActionGroupToolbar("NexusIQ.Details.Toolbar", myVertical).getComponent());
    setupBrowser();
    setContent(browser.getPanel());

    // listen for requests to show component details
    project.getMessageBus().connect(this).subscribe(DetailsListener.TOPIC, this);
  }

  @Override
  public void dispose() {
    // The browser itself is disposed through the Disposer registration made in setupBrowser.
    browser = null;
  }

  private void setupBrowser() {
    browser = BrowserFactory.getInstance().create();
    browser.setStateDelegate(new Browser.StateDelegate()
    {
      @Override
      public void loaded() {
        // The headers from the provider are put into the script text through the %s placeholder
        // and passed to the page's setClmHeaders function after each load.
        browser.run("window.setClmHeaders(%s);", httpHeadersProvider.get());
      }

      @Override
      public void failure(final Throwable cause) {
        log.error("Failure", cause);
      }
    });
    Disposer.register(this, browser);
  }

  @Override
  public void showComponentDetails(final Component component) {
    IdeMatchedComponent match = component.getMatch();
    // Components without a match are ignored. A match with no identifier gets a warning
    // notification instead of a page.
    if (match != null) {
      ComponentIdentifier cid = match.getComponentIdentifier();
      if (cid == null) {
        NotificationHelper.defaultGroup().createNotification(
            I18nBundle.get("detailsPanel.unknownNote.title"),
            I18nBundle.get("detailsPanel.unknownNote.content"),
            NotificationType.WARNING,
            null
        ).notify(project);
        return;
      }
      // Only Maven-format identifiers open a page. Any other format is ignored without a
      // notification.
      if ("maven".equals(cid.getFormat())) {
        showComponentDetails(
            component.getApplicationId(),
            cid.get("groupId"),
            cid.get("artifactId"),
            cid.get("version"),
            cid.get("classifier"),
            cid.get("extension"),
            component.getHash(),
            match.getMatchState(),
            component.getFileName(),
            component.isProprietary()
        );
      }
    }
  }

  @Override
  public void showComponentDetails(final String appId,
                                   final String groupId,
                                   final String artifactId,
                                   final String version,
                                   final String classifier,
                                   final String extension,
                                   final String hash,
                                   @Nullable final String matchState,
                                   @Nullable final String filename,
                                   final boolean proprietary)
  {
    UrlBuilder url = new UrlBuilder();
    url.baseUrl(projectSettings.getConfiguration().getServerUrl());
    url.path("assets/version-graph/ide/idea/viewdetails.html");

    url.parameter("deferLoad", true);
    url.parameter("appId", appId);
    url.parameter("instanceId", instanceIdProvider.get());

    // Coordinates are left out only when the match state is exactly "unknown". A null match state
    // still sends them, while the matchState parameter itself is then omitted.
    if (!"unknown".equals(matchState)) {
      ComponentIdentifier cid = ComponentIdentifier.createMavenCoordinates(groupId, artifactId, version,
              classifier, extension);
      url.parameter("componentIdentifier", Json.convert(cid));
    }
    url.parameter("hash", hash);
    if (matchState != null) {
      url.parameter("matchState", matchState);
    }
    url.parameter("proprietary", proprietary);

    // The current time makes the URL different on every request, even for the same component.
    url.parameter("ts", System.currentTimeMillis());

    browser.open(url.build());

    String displayName;
    // For example, artifactId "lib" with version "2.0" gives "lib - 2.0". Without an artifactId
    // the file name is used, and without either, the hash.
    if (artifactId != null) {
      displayName = artifactId + " - " + version;
    }
    else if (filename != null) {
      displayName = filename;
    }
    else {
      displayName = hash;
    }
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        // Finds the tab that holds this panel, renames it after the component, then selects it and
        // asks for focus.
        Content content = contentManager.getContent(DetailsPanel.this);
        content.setDisplayName(
            I18nBundle.get("detailsPanel.titleWithDisplayName", displayName)
        );
        contentManager.setSelectedContent(content, true);
      }
    });
  }
}
