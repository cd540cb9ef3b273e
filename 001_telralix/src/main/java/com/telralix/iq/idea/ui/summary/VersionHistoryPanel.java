package com.telralix.iq.idea.ui.summary;

import com.google.common.collect.ImmutableSet;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.JBColor;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.JBEmptyBorder;
import com.intellij.util.ui.JBUI;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.ComponentAnalysisManager;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.ui.ComponentSummaryPanel;
import com.telralix.iq.idea.ui.async.LoadComponentDetailsTask;
import com.telralix.iq.idea.ui.util.MessageAwarePanel;
import com.telralix.iq.idea.ui.util.MessagePanel;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.UserInteraction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel showing the version details of a component
 * with a table and a VersionHistorySelectionListener
 */

public class VersionHistoryPanel implements MessageAwarePanel, Disposable
{
  private final Project project;

  private final MessagePanel messagePanel;

  private JPanel outerPanel;

  private JPanel topPanel;

  private JScrollPane scrollPane;

  private ComponentVersionModel versionModel;

  private final MessageAwarePanel parent;

  private final SummaryPanel summaryPanel;

  private TableView<ComponentVersionDetails> versionTable;

  private JLabel availableFixVersionsLabel;

  private JLabel goldenVersionLabel;

  private JLabel recommendedVersionLabel;

  private JLabel noneLabel;

  /**
   * Starts true, because createPanel installs the content.
   */
  private boolean contentPanelVisible = true;

  public VersionHistoryPanel(
      final MessageAwarePanel parent,
      final Project project,
      final SummaryPanel summaryPanel)
  {
    this.parent = parent;
    this.project = project;
    this.summaryPanel = summaryPanel;
    this.messagePanel = new MessagePanel(project);

    // Order matters: createPanel adds topPanel and wraps versionTable, so both must exist first.
    // The null list then leaves the fix-version header followed by the none label.
    createTopPanel();
    createVersionTable();
    createPanel();
    // show clean state
    setAvailableFixVersions(null);
  }

  /**
   * show loading message
   */
  public void showLoadingMessage() {
    this.messagePanel.setLoadingMessage("Loading...");
    showMessagePanel();
  }

  /**
   * show error message
   */
  public void showErrorMessage(final String title, final String cause) {
    this.messagePanel.setErrorMessage(title, cause);
    showMessagePanel();
    // An error also puts the summary panel into its no-version message.
    this.summaryPanel.showInfoMessage("No version selected");
  }

  /**
   * setup for version history table
   */
  private void createTopPanel()
  {
    topPanel = new JPanel();
    topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
    topPanel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    topPanel.setBorder(JBUI.Borders.empty(0, 8));

    // The top panel starts as fix-version header, none label and Version History header. Entries
    // are always inserted before that last header, which removeTopHeaderAndPreviousEntries keeps.
    availableFixVersionsLabel = createLabel("<html><b>Available Fix Version(s)</b></html>", JBUI.Borders.emptyTop(4));
    topPanel.add(availableFixVersionsLabel);

    noneLabel = createLabel("<html>No recommended version changes</html>", JBUI.Borders.emptyTop(4));
    topPanel.add(noneLabel);

    // Add the version history header
    final JLabel versionHistoryLabel = createLabel("<html><b>Version History</b></html>", JBUI.Borders.emptyTop(12));
    topPanel.add(versionHistoryLabel);

    // stubs
    goldenVersionLabel = createLabel("<html><b>Golden Version</b></html>", JBUI.Borders.emptyTop(4));
    // These two labels are not added here; setRecommendedVersion inserts one of them at index 0.
    recommendedVersionLabel = createLabel("<html><b>Recommended Version</b></html>", JBUI.Borders.emptyTop(4));

  }

  /**
   * setup for version model
   */
  private void createVersionTable()
  {
    versionModel = new ComponentVersionModel();
    versionTable = new TableView<>(versionModel);
    versionTable.setShowGrid(false);
    versionTable.setDragEnabled(false);

    final ListSelectionModel selectionModel = versionTable.getSelectionModel();
    // The listener reads one selected object and loads details for that version only.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionModel.addListSelectionListener(new VersionHistorySelectionListener());
  }

  /**
   * panel which includes a message, version details and version history url.
   */
  private void createPanel()
  {
    outerPanel = new JPanel();
    outerPanel.setLayout(new BorderLayout(4, 4));
    outerPanel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);

    // populate the panel
    outerPanel.add(topPanel, BorderLayout.NORTH);

    scrollPane = ScrollPaneFactory.createScrollPane(versionTable,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    outerPanel.add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * update with latest data (list of version components)
   * @param recommendedVersion recommended version
   * @param availableFixVersions available fix version
   * @param versionDetailsList version detail list
   */
  public void update(
      final RecommendedVersion recommendedVersion,
      final List<RecommendedVersion> availableFixVersions,
      final List<ComponentVersionDetails> versionDetailsList) {
    // set model and show
    versionModel.setItems(versionDetailsList);

    // prepend recommended Version
    if (recommendedVersion != null) {
      // A recommended version takes precedence, and availableFixVersions is ignored when one is
      // present.
      setRecommendedVersion(recommendedVersion);
    }
    else {
      setAvailableFixVersions(availableFixVersions);
    }

    // show empty version details
    showContentPanel();

    // versionDetailsList must not be null. Only the first in-use row is selected, and with no
    // in-use row the summary shows the unknown-component text instead.
    final Optional<ComponentVersionDetails> optionalComponentInUse = versionDetailsList.stream()
        .filter(ComponentVersionDetails::isInUse)
        .findFirst();

    // Selecting fires VersionHistorySelectionListener, which stores the version and loads its
    // details.
    optionalComponentInUse.ifPresentOrElse(c -> versionTable.setSelection(ImmutableSet.of(c)),
        () -> summaryPanel.showInfoMessage(I18nBundle.get("detailsPanel.unknownNote.content")));
  }

  /**
   * Show message
   */
  @Override
  public void showMessagePanel() {
    // Acts only while content is shown, so repeated calls do not add the message twice. The parent
    // is asked for its content in both states, and only this panel swaps between message and
    // table.
    if (contentPanelVisible) {
      parent.showContentPanel();
      outerPanel.remove(topPanel);
      outerPanel.remove(scrollPane);
      outerPanel.add(messagePanel.getComponent(), BorderLayout.CENTER);
      outerPanel.revalidate();
      outerPanel.repaint();
      contentPanelVisible = false;
    }
  }

  /**
   * show tables and url.
   */
  @Override
  public void showContentPanel() {
    // The flag check keeps topPanel and scrollPane from being re-added while they are already
    // shown.
    if (!contentPanelVisible) {
      parent.showContentPanel();
      outerPanel.remove(this.messagePanel.getComponent());
      outerPanel.add(topPanel, BorderLayout.NORTH);
      outerPanel.add(scrollPane, BorderLayout.CENTER);
      outerPanel.revalidate();
      outerPanel.repaint();
      contentPanelVisible = true;
    }
  }

  /**
   * set label and url text
   */
  private void setRecommendedVersion(final RecommendedVersion recommendedVersion) {
    // Clears everything above the Version History header before the label goes to index 0 and the
    // link to index 1.
    removeTopHeaderAndPreviousEntries();

    final JLabel jLabel = recommendedVersion.isGolden ? goldenVersionLabel
        : recommendedVersionLabel;
    // The icon is never cleared because the golden label is only used for golden versions.
    if (recommendedVersion.isGolden) {
      jLabel.setIcon(AllIcons.Nodes.Favorite);
    }

    topPanel.add(jLabel, 0);
    // The href only gives link styling, and clicks are handled by the mouse listener from
    // createLinkLabel. The suffix comes from the bundle key componentRemediation.<type>.
    final JLabel linkLabel = createLinkLabel("<html> - <a href='\\'> Select " + recommendedVersion.version +
        "</a>&#160; " + I18nBundle.get("componentRemediation." + recommendedVersion.type) + "</html>",
          JBUI.Borders.emptyTop(4), recommendedVersion.version);
    topPanel.add(linkLabel, 1);
  }

  /**
   * create label
   * @param text label text
   * @param border border to use
   * @return label
   */
  private JLabel createLabel(final String text, final JBEmptyBorder border) {
    final JLabel label = new JLabel(text);
    label.setForeground(JBColor.DARK_GRAY);
    label.setBorder(border);
    return label;
  }

  /**
   * create link label
   * @param text link
   * @param border border to use
   * @return label
   */
  private JLabel createLinkLabel(final String text, final JBEmptyBorder border, final String version) {
    final JLabel label = new JLabel(text);
    label.setBorder(border);
    label.setCursor(new Cursor(Cursor.HAND_CURSOR));
    // A click anywhere on the label selects the version, not only a click on the link text.
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        handleVersionClick(e, version);
      }
    });
    return label;
  }

  /**
   * Handles selecting a version when clicking a recommended or available fix version link
   *
   * @param e The {@link MouseEvent} that was triggered
   * @param version Selected version
   */
  private void handleVersionClick(final MouseEvent e, final String version)
  {
    // increment click count
    final AtomicInteger clickCount = ComponentAnalysisManager.getInstance(project).getUserInteractionCountMap().
        get(UserInteraction.RECOMMENDED_LINK_CLICKED);
    // The map must hold an AtomicInteger under this key, and a missing entry throws
    // NullPointerException here. The count rises even when the version is not in the table.
    clickCount.incrementAndGet();

    final Component component = e.getComponent();
    if (component instanceof JLabel)
    {
      // Version formats do not matter here since it should match directly with a version value
      final Optional<ComponentVersionDetails> versionDetailsOptional = versionModel.locate(version);

      // Select the version in the version table
      versionDetailsOptional
          .ifPresent(c -> versionTable.setSelection(ImmutableSet.of(c)));
    }
  }

  /**
   * set label and url text
   */
  private void setAvailableFixVersions(final List<RecommendedVersion> availableFixVersions) {

    removeTopHeaderAndPreviousEntries();
    topPanel.add(availableFixVersionsLabel, 0);

    if ((availableFixVersions != null) && !availableFixVersions.isEmpty()) {
      // The header sits at index 0, so links fill indexes 1..n ahead of the Version History
      // header. For example, two fixes take indexes 1 and 2.
      int index = 1;
      for (final RecommendedVersion recommendedVersion : availableFixVersions) {
        final JLabel label = createLinkLabel("<html>- <a href='\\'>Select " + recommendedVersion.version + "</a>&#160; "
            + I18nBundle.get("componentRemediation." + recommendedVersion.type) + "</html>",
            JBUI.Borders.emptyTop(4), recommendedVersion.version);
        topPanel.add(label, index++);
      }
    } else {
      // The shared noneLabel goes to index 1 when there is nothing to offer, including a null
      // list.
      topPanel.add(noneLabel, 1);
    }
  }

  /**
   * Removes all but the last top-panel child, the Version History header. For example, header, two
   * links and Version History make four children, so three are removed.
   */
  private void removeTopHeaderAndPreviousEntries()
  {
    final int componentCount = topPanel.getComponentCount();
    for (int index = 0; index < (componentCount - 1); index++) {
      topPanel.remove(0);
    }
  }

  /**
   * returns the outer panel, where the border layout panel has
   * been installed.
   */
  public JComponent getComponent() {
    return this.outerPanel;
  }

  /**
   * selection model listener for tracking user interactions on the versions panel
   */
  class VersionHistorySelectionListener implements ListSelectionListener
  {
    /**
     * Starts at -1 so the first handled selection is never counted as a click.
     */
    private int lastRowCount = -1;

    @Override
    public void valueChanged(final ListSelectionEvent e) {
      // Adjusting events and cleared selections return before lastRowCount is updated.
      if (!e.getValueIsAdjusting() &&
          (versionTable.getSelectedRow() != -1)) {
        // an unchanged row count means the selection changed within the same table, count it as a user click
        if (lastRowCount == versionTable.getRowCount()) {
          final AtomicInteger clickCount = ComponentAnalysisManager.getInstance(project).getUserInteractionCountMap().
              get(UserInteraction.VERSION_HISTORY_CLICKED);
          clickCount.incrementAndGet();
        }
      } else {
        return;
      }
      lastRowCount = versionTable.getRowCount();

      try {
        // get the selected row from those rows in the version's table
        final String selectedVersion = versionTable.getSelectedObject() == null
            ? null
            : versionTable.getSelectedObject().getVersion();
        // With no selected object the previous version stays set, but the details task still runs.
        if (selectedVersion != null) {
          SelectedComponentProvider.getInstance(project).setVersion(selectedVersion);
        }
        // trigger analysis
        final LoadComponentDetailsTask task = new LoadComponentDetailsTask(summaryPanel, project,
            ComponentSummaryPanel.getIqClient());
        // Details are loaded on a pooled thread, not on the event thread.
        ApplicationManager.getApplication().executeOnPooledThread(task);
      } catch (final NoSuchAlgorithmException ex) {
        summaryPanel.showErrorMessage(I18nBundle.get("connectTask.networkError"),
            I18nBundle.get("connectTask.serverUrlInvalid", ex.toString()));
        return;
      }

      // scroll to selected version
      final long delay = versionTable.getRowCount() * 2L + 50;
      ApplicationManager.getApplication().executeOnPooledThread(() -> {
        try {
        // Waits rows*2+50 ms before scrolling, so 100 rows wait 250 ms. The sleep runs on a pooled
        // thread, and the scroll on the event thread.
        Thread.sleep(delay);
        }
        catch (final InterruptedException e1) {
          // continue
        }
        ApplicationManager.getApplication().invokeLater(() -> {
          final Rectangle cellRect = versionTable.getCellRect(versionTable.getSelectedRow(), 0, false);
          versionTable.scrollRectToVisible(cellRect);
        });
      });
    }
  }

  @Override
  public void dispose() {
    // After dispose, update or a selection event would reach these nulls, so the panel must not be
    // used again.
    this.versionModel = null;
    this.versionTable = null;
  }
}
