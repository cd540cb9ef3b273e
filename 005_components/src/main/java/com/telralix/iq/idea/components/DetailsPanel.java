/*
 * Hosts an embedded browser that shows component details from the configured server, opened in
 * answer to DetailsListener events on the project message bus. The constructor builds the toolbar
 * and creates the browser. It installs handlers that pass HTTP headers to each loaded page and log
 * load failures, then shows the browser panel and subscribes. The component overload takes Maven
 * coordinates from the match; the other overload builds the details URL, opens it and selects this
 * panel's tab under a title. Dispose drops the browser reference, and the browser itself is a
 * child disposable.
 */
package com.telralix.iq.idea.components;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.Consumer;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.browser.Browser;
import com.telralix.iq.idea.browser.BrowserFactory;
import com.telralix.iq.idea.client.HttpHeadersProvider;
import com.telralix.iq.idea.client.InstanceIdProvider;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.util.ActionsHelper;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.Json;
import com.telralix.iq.idea.util.NotificationHelper;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.Nullable;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Details panel.
 */
public class DetailsPanel
    extends SimpleToolWindowPanel
    implements DetailsListener, Disposable
{
  private static final Logger log = LoggerFactory.getLogger(DetailsPanel.class);

  private final Project project;

  private final ContentManager contentManager;

  private final InstanceIdProvider instanceIdProvider;

  private final HttpHeadersProvider httpHeadersProvider;

  private final BrowserFactory browserFactory;

  private final ApplicationSettings applicationSettings;

  /**
   * Once dispose makes this absent, showComponentDetails does nothing.
   */
  private Optional<Browser> browser = Optional.absent();

  public DetailsPanel(final Project project,
                      final ContentManager contentManager,
                      final ApplicationSettings applicationSettings,
                      final InstanceIdProvider instanceIdProvider,
                      final HttpHeadersProvider httpHeadersProvider,
                      final BrowserFactory browserFactory)
  {
    super(false, true);
    this.project = project;
    this.contentManager = contentManager;
    this.applicationSettings = applicationSettings;
    this.instanceIdProvider = instanceIdProvider;
    this.httpHeadersProvider = httpHeadersProvider;
    this.browserFactory = browserFactory;

    // setup toolbar
    initializeToolbar();

    // create browser and setup content
    browser = Optional.of(createBrowser());
    if (browser.isPresent()) {
      setContent(browser.get().getPanel());
    }

    // The subscription ends when this panel is disposed.
    project.getMessageBus().connect(this).subscribe(DetailsListener.TOPIC, this);
  }

  @VisibleForTesting
  void initializeToolbar() {
    setToolbar(ActionsHelper.createActionGroupToolbar("NexusIQ.Details.Toolbar", myVertical).getComponent());
  }

  @Override
  public void dispose() {
    browser = Optional.absent();
  }

  private Browser createBrowser() {
    final Browser browser = browserFactory.create();

    // inject request-headers after page-load
    browser.setLoadHandler(new Consumer<Void>()
    {
      @Override
      public void consume(final Void aVoid) {
        // The provider is read again on every page load, so the page always gets the current
        // headers.
        browser.run("window.setClmHeaders(%s);", httpHeadersProvider.get());
      }
    });

    // record when the browser fails to load something
    browser.setFailureHandler(new Consumer<Throwable>()
    {
      @Override
      public void consume(final Throwable cause) {
        log.error("Browser failed to load.", cause);
      }
    });

    // The browser is disposed together with this panel.
    Disposer.register(this, browser);
    return browser;
  }

  @Override
  public void showComponentDetails(final Component component) {
    IdeMatchedComponent match = component.getMatch();
    // Nothing happens for a component with no match. A match with no identifier raises a warning
    // notification, and only the maven format opens details; any other format is ignored.
    if (match != null) {
      ComponentIdentifier cid = match.getComponentIdentifier();
      if (cid == null) {
        NotificationHelper
            .defaultGroup()
            .createNotification(I18nBundle.get("detailsPanel.unknownNote.title"),
                I18nBundle.get("detailsPanel.unknownNote.content"), NotificationType.WARNING, null)
            .notify(project);
        return;
      }
      if ("maven".equals(cid.getFormat())) {
        showComponentDetails(
            component.getApplicationId(), cid.get("groupId"), cid.get("artifactId"),
            cid.get("version"), cid.get("classifier"), cid.get("extension"),
            component.getHash(), match.getMatchState(), component.getFileName(),
            component.isProprietary());
      }
    }
  }

  @Override
  public void showComponentDetails(final String appId,
                                   final String groupId,
                                   @Nullable final String artifactId,
                                   final String version,
                                   final String classifier,
                                   final String extension,
                                   final String hash,
                                   @Nullable final String matchState,
                                   @Nullable final String filename,
                                   final boolean proprietary)
  {
    // Does nothing once disposed. If the URL is invalid, the error is logged and the tab is not
    // switched.
    if (browser.isPresent()) {
      try {
        URI uri = buildDetailsUri(appId, groupId, artifactId, version, classifier, extension, hash, matchState,
            proprietary);
        browser.get().open(uri);
        showDetailsPanel(artifactId, version, hash, filename);
      }
      catch (URISyntaxException e) {
        log.warn("Invalid URL", e);
      }
    }
  }

  private URI buildDetailsUri(final String appId,
                              final String groupId,
                              @Nullable final String artifactId,
                              final String version,
                              final String classifier,
                              final String extension,
                              final String hash,
                              @Nullable final String matchState,
                              final boolean proprietary) throws URISyntaxException
  {
    // A malformed server URL in the settings throws URISyntaxException to the caller. The asset
    // path is appended to the server's own path, so a server path of /iq becomes
    // /iq/assets/version-graph/ide/idea/viewdetails.html.
    URI iqServerUrl = new URI(applicationSettings.getState().getIqServerUrl());
    // The ts parameter changes on every call, so two requests for the same component produce
    // different URLs.
    URIBuilder uriBuilder = new URIBuilder(iqServerUrl)
        .setPath(iqServerUrl.getPath() + "/assets/version-graph/ide/idea/viewdetails.html")
        .setParameter("deferLoad", "true")
        .setParameter("appId", appId)
        .setParameter("instanceId", instanceIdProvider.get())
        .setParameter("hash", hash)
        .setParameter("proprietary", Boolean.toString(proprietary))
        .setParameter("ts", Long.toString(System.currentTimeMillis()));
    // An unknown match leaves out componentIdentifier. A null matchState keeps the identifier but
    // adds no matchState parameter.
    if (!"unknown".equals(matchState)) {
      ComponentIdentifier cid = ComponentIdentifier.createMavenCoordinates(groupId, artifactId, version, classifier,
          extension);
      uriBuilder.setParameter("componentIdentifier", Json.convert(cid));
    }
    if (matchState != null) {
      uriBuilder.setParameter("matchState", matchState);
    }
    return uriBuilder.build().normalize();
  }

  private void showDetailsPanel(@Nullable final String artifactId,
                                final String version,
                                final String hash,
                                @Nullable final String filename)
  {
    // Title fallback: with artifactId commons-io and version 2.6 the title is "commons-io - 2.6".
    // Without an artifactId the file name is used, and failing that the hash.
    String displayName;
    if (artifactId != null) {
      displayName = artifactId + " - " + version;
    }
    else if (filename != null) {
      displayName = filename;
    }
    else {
      displayName = hash;
    }
    // Tab changes are posted to the Swing event queue and not done on the calling thread.
    ApplicationManager.getApplication().invokeLater(new Runnable()
    {
      @Override
      public void run() {
        // show and activate the details content tab
        Content content = contentManager.getContent(DetailsPanel.this);
        // The tab found is the one whose component is this panel; it is renamed, then selected
        // with focus requested.
        content.setDisplayName(I18nBundle.get("detailsPanel.titleWithDisplayName", displayName));
        contentManager.setSelectedContent(content, true);
      }
    });
  }
}
