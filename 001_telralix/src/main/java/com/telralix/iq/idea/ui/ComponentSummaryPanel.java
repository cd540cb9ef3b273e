/*
 * Shows details for the selected component in a splitter, with a flavors table on the first side
 * and either a message panel or the version-and-summary panel on the second. It subscribes to
 * summary requests on the project message bus and reads the current selection from
 * SelectedComponentProvider. It then shows an error, proprietary or pending message, or it sets up
 * the flavors pane and starts loading version history on a pooled thread. Clicking a row in the
 * flavors table feeds that flavor back into display, so one routine handles both top-level
 * components and their flavors.
 */
package com.telralix.iq.idea.ui;

import com.google.common.annotations.VisibleForTesting;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.TableView;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.IqClientFactory;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentFlavor;
import com.telralix.iq.idea.components.ComponentSummaryListener;
import com.telralix.iq.idea.components.maven.MigrationProvider;
import com.telralix.iq.idea.components.node.migration.NodeMigrationProvider;
import com.telralix.iq.idea.ui.async.LoadComponentVersionsTask;
import com.telralix.iq.idea.ui.summary.VersionAndSummaryPanel;
import com.telralix.iq.idea.ui.util.MessageAwarePanel;
import com.telralix.iq.idea.ui.util.MessagePanel;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Component summary panel.
 *
 */
public class ComponentSummaryPanel
    implements ComponentSummaryListener, MessageAwarePanel, Disposable
{
  private static final Logger log = LoggerFactory.getLogger(ComponentSummaryPanel.class);

  private final Project project;

  private final Splitter splitter;

  private final JComponent flavorsPane;

  private final MessagePanel messagePanel;

  private final VersionAndSummaryPanel versionAndSummaryPanel;

  /**
   * Not final because dispose clears it; it is set only by setupFlavorsTable, so it stays null
   * under the test constructor.
   */
  private ComponentFlavorsModel flavorsModel;

  private TableView<ComponentFlavor> flavorsTable;

  private boolean iqConnectionChecked = false;

  /**
   * Test-only constructor: it builds no flavors table, makes no message-bus subscription and
   * creates no migration providers; the empty splitter gets its second side from showMessage.
   */
  @VisibleForTesting
  ComponentSummaryPanel(final Project project) {
    this.project = project;
    this.splitter = new Splitter();
    this.messagePanel = new MessagePanel(project);
    this.versionAndSummaryPanel = new VersionAndSummaryPanel(this, project, true);
    this.flavorsPane = new JPanel();
    showMessage(I18nBundle.get("componentSummary.initial"), false, null);
  }

  /**
   * This panel displays the component analysis summary and a version history if applicable.
   */
  ComponentSummaryPanel(final Project project, final boolean vertical) {
    this.project = project;
    this.messagePanel = new MessagePanel(project);
    // Must run before the scroll pane is built, because the pane wraps the table this call
    // creates.
    setupFlavorsTable();
    this.flavorsPane = ScrollPaneFactory.createScrollPane(flavorsTable,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    // Stays hidden until display meets a flavor or a component whose match list has other than
    // exactly one entry.
    flavorsPane.setVisible(false);
    this.versionAndSummaryPanel = new VersionAndSummaryPanel(this, project, vertical);

    this.splitter = new Splitter(vertical);
    splitter.setFirstComponent(flavorsPane);
    splitter.setSecondComponent(versionAndSummaryPanel.getComponent());
    // Gives the flavors side 20% of the space, e.g. 200 of 1000 pixels.
    splitter.setProportion(0.2f);
    splitter.setHonorComponentsMinimumSize(true);

    // Connecting with this panel as parent disposable ties the subscription to the panel's
    // lifetime.
    project.getMessageBus().connect(this).subscribe(ComponentSummaryListener.TOPIC, this);

    makeSureMigrationProvidersAreInstantiated();
    // Replaces the summary panel set just above with the initial message, so the panel opens on a
    // message.
    showMessage(I18nBundle.get("componentSummary.initial"), false, null);
  }

  /**
   * Instantiates the migration providers for the capabilities available in the current IDE.
   */
  private void makeSureMigrationProvidersAreInstantiated() {
    final PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();
    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.MAVEN)) {
      // Called only to make the project service exist; the returned instance is discarded.
      MigrationProvider.getInstance(project);
    }
    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.NODEJS)) {
      NodeMigrationProvider.getInstance(project);
    }
  }

  public static IqClient getIqClient() throws NoSuchAlgorithmException {
    // Built from the current settings on every call, so a settings change reaches the next lookup.
    return IqClientFactory.getInstance().create();
  }

  @Override
  public void dispose() {
    flavorsModel = null;
    flavorsTable = null;
  }

  /**
   * The splitter is the root component that hosts embed.
   */
  JComponent getComponent() {
    return splitter;
  }

  /**
   * Show given message in error or info style depending on given state.
   */
  private void showMessage(final String message, final boolean isError, final String cause) {
    if (isError) {
      messagePanel.setErrorMessage(message, cause);
    }
    else {
      messagePanel.setInfoMessage(message);
    }

    // Every message, info or error, swaps the message panel onto the splitter's second side.
    showMessagePanel();
  }

  /**
   * Display component summary info
   */
  void display(final Component component)
  {
    log.debug("Show component summary: {}", component);
    // Recorded before any check, so even a failed or pending component becomes the current
    // selection.
    SelectedComponentProvider.getInstance(project).setComponent(component);

    // Checks run in order (failure, proprietary, no match yet); the first hit shows its message
    // and returns without touching the flavors pane or starting a load.
    if (component.getFailure() != null) {
      error(component.getFailure().getMessage());
      return;
    }

    if (component.isProprietary()) {
      showMessage(I18nBundle.get("componentSummary.proprietary"), false, null);
      return;
    }

    // if component scan has not returned matches yet, we're still pending.
    IdeMatchedComponent match = component.getMatch();
    if (match == null) {
      pending();
      return;
    }

    List<IdeMatchedComponent> matchList = component.getMatchList();

    // A flavor keeps the pane visible so its siblings stay pickable; a match list of zero or
    // several entries refills the table; exactly one match, or a null list, hides the pane.
    if (component instanceof ComponentFlavor) {
      flavorsPane.setVisible(true);
    }
    else if (matchList != null && matchList.size() != 1) { // this feature is only relevant if there is not exactly one match
      // Flavors table
      flavorsPane.setVisible(true);

      // attempt to update model with flavors from component, and retrieve the first flavor
      final ComponentFlavor firstFlavor = flavorsModel.setFlavors(component);

      // select first component flavor
      flavorsTable.clearSelection();
      flavorsTable.addSelection(firstFlavor);
      // Overrides the component recorded at the top, so the first flavor becomes the selection.
      SelectedComponentProvider.getInstance(project).setComponent(firstFlavor);
    }
    else {
      flavorsPane.setVisible(false);
    }

    try {
      // A client is built fresh for each load and handed to the task together with the version
      // history panel it fills.
      final LoadComponentVersionsTask loadComponentVersionsTask =
          new LoadComponentVersionsTask(versionAndSummaryPanel.getVersionHistoryPanel(), project, getIqClient());
      ApplicationManager.getApplication().executeOnPooledThread(loadComponentVersionsTask);
    }
    catch (NoSuchAlgorithmException e) {
      // Client construction can throw NoSuchAlgorithmException; its text becomes the detail under
      // a network-error heading.
      showMessage(I18nBundle.get("connectTask.networkError"), true, I18nBundle.get("connectTask.serverUrlInvalid", e.toString()));
    }
  }

  /**
   * Shows Nexus IQ Server connection progress message.
   */
  void iqConnectionCheck() {
    // Only updates the message panel's content; unlike showMessage, it does not switch the
    // splitter to that panel.
    messagePanel.setLoadingMessageWithCancelButton(I18nBundle.get("connectTask.progress.text"));
  }

  /**
   * Shows Nexus IQ Server connection cancel message.
   */
  void iqConnectionCancelled() {
    messagePanel.setWarningMessage("Nexus IQ Server connection cancelled.");
  }

  /**
   * Shows Nexus IQ Server connection failure message.
   * @param errorMessage {@link String}
   */
  void iqConnectionFailed(String errorMessage) {
    showMessage(errorMessage, true, null);
  }

  /**
   * Reset the panel to initial state.
   */
  void reset() {
    showMessage(I18nBundle.get("componentSummary.select"), false, null);
  }

  /**
   * Show summary error with given cause.
   */
  void error(final String cause) {
    // Logged with the raw cause, while the user sees a generic heading with the cause as detail.
    log.error("Component analysis failed; cause: " + cause);

    showMessage(I18nBundle.get("componentSummary.error"), true, cause);
  }

  /**
   * Show scan pending message.
   */
  void pending() {
    showMessage(I18nBundle.get("componentSummary.pending"), false, null);
  }

  /**
   * Display component summary for currently selected component.
   */
  @Override
  public void showComponentSummary() {
    Optional<Component> optional = SelectedComponentProvider.getInstance(project).getComponent();
    // Does nothing when no component is selected.
    optional.ifPresent(this::display);
  }

  /**
   * Setup flavors table.
   */
  private void setupFlavorsTable() {
    flavorsModel = new ComponentFlavorsModel();

    // create component flavors table
    flavorsTable = new TableView<>(flavorsModel);
    flavorsTable.setShowGrid(false);
    flavorsTable.setDragEnabled(false);
    // Column 1 is the threat column, matching the model's column order.
    flavorsTable.getColumnModel().getColumn(1).setHeaderRenderer(new ThreatColumnHeaderRenderer());

    ListSelectionModel selectionModel = flavorsTable.getSelectionModel();
    // Single selection means getSelectedObject returns at most one flavor.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    flavorsTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent event) {
        // only interested in single left clicks
        if (event.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(event)) {

          ComponentFlavor componentFlavor = flavorsTable.getSelectedObject();
          if (componentFlavor != null) {
            // Re-enters display with the flavor, which takes the flavor branch and keeps the pane
            // visible.
            display(componentFlavor);
          }
        }
      }
    });
  }

  /**
   * Shows message panel
   */
  @Override
  public void showMessagePanel() {
    splitter.setSecondComponent(messagePanel.getComponent());
  }

  /**
   * Shows result panel
   */
  @Override
  public void showContentPanel() {
    // Restores the summary panel that showMessagePanel displaced.
    splitter.setSecondComponent(versionAndSummaryPanel.getComponent());
  }

}
