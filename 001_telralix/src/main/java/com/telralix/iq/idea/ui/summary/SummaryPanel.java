package com.telralix.iq.idea.ui.summary;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.ui.JBColor;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.components.ActionLink;
import com.intellij.util.ui.JBUI;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.HygieneRating;
import com.telralix.clm.dto.model.component.IntegrityRating;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentAnalysisManager;
import com.telralix.iq.idea.components.MigrateByCoordinatesListener;
import com.telralix.iq.idea.components.MigrateListener;
import com.telralix.iq.idea.components.ThreatLevel;
import com.telralix.iq.idea.components.gradle.GradleComponent;
import com.telralix.iq.idea.ui.details.VulnerabilitiesFileEditor;
import com.telralix.iq.idea.ui.util.GridBagConstraintsBuilder;
import com.telralix.iq.idea.ui.util.MessageAwarePanel;
import com.telralix.iq.idea.ui.util.MessagePanel;
import com.telralix.iq.idea.util.UserInteraction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the Details section of the Evaluation Panel.
 */
public class SummaryPanel
    implements Disposable, SummaryModel.SummaryModelListener, MessageAwarePanel
{
  /**
   * Receives this panel's own change notifications; every model change ends in modelWasChanged.
   */
  private final SummaryModel summaryModel;

  private final Project project;

  /**
   * Both publishers come from the project message bus as synchronous publishers; calls below are
   * wrapped in invokeLater so they run later on the event dispatch thread.
   */
  private final MigrateListener migrateListener;

  private final MigrateByCoordinatesListener migrateByCoordinatesListener;

  // bold labels and values

  private LabelRow type;

  private LabelRow group;

  private LabelRow artifact;

  private LabelRow version;

  private LabelRow extension;

  private LabelRow qualifier;

  private LabelRow declaredLicense;

  private LabelRow observedLicense;

  private LabelRow effectiveLicense;

  private LabelRow highestPolicyThreat;

  private LabelRow highestCvssScore;

  private LabelRow integrityRating;

  private LabelRow hygieneRating;

  private LabelRow cataloged;

  private LabelRow matchState;

  private LabelRow identificationSource;

  private LabelRow category;

  private LabelRow website;

  private LabelRow identificationComment;

  private final MessagePanel messagePanel;

  /**
   * Starts false even though the details panel was never added, so the first showMessagePanel call
   * still runs and installs the message panel.
   */
  private boolean messagePanelVisible = false;

  private JButton migrateButton;

  private JScrollPane detailsPanel;

  private JPanel outerPanel;

  public SummaryPanel(final Project aProject) {
    this.project = aProject;
    this.migrateListener = project.getMessageBus().syncPublisher(MigrateListener.TOPIC);
    this.migrateByCoordinatesListener = project.getMessageBus().syncPublisher(MigrateByCoordinatesListener.TOPIC);
    this.summaryModel = new SummaryModel();
    this.summaryModel.addListener(this);
    this.messagePanel = new MessagePanel(project);

    // The details panel and the outer panel must both exist before showLoadingMessage, because
    // showMessagePanel removes one from the other.
    createDetailsPanel();
    createPanel();

    // nothing to show yet
    showLoadingMessage();
  }

  public SummaryModel getModel() {
    return summaryModel;
  }

  public void showLoadingMessage() {
    messagePanel.setLoadingMessage("Loading...");
    showMessagePanel();
  }

  public void showInfoMessage(final String message) {
    messagePanel.setInfoMessage(message);
    showMessagePanel();
  }

  public void showErrorMessage(final String summary, final String description) {
    messagePanel.setErrorMessage(summary, description);
    showMessagePanel();
  }

  /**
   * Builds the button panel shown next to the "Selected Version" heading.
   *
   * @return the button panel
   */
  private JPanel createButtonPanel() {
    final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    topPanel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    final JButton button = new JButton("Details...");
    button.addActionListener(new DetailsButtonActionListener());
    button.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    topPanel.add(button);
    topPanel.add(new JLabel("  "));
    migrateButton = new JButton("Migrate to Selected");
    migrateButton.addActionListener(new MigrateButtonActionListener());
    migrateButton.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    migrateButton.setEnabled(false);
    topPanel.add(migrateButton);
    return topPanel;
  }

  /**
   * Builds the details panel which will hold all the component, specific information. This panel should be hidden
   * whenever we want to show messages to the user.
   */
  private void createDetailsPanel() {
    final JPanel jPanel = new JPanel(new GridBagLayout());
    jPanel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    final GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder();
    // GridBagConstraints.RELATIVE is -1, so the first gridy++ lands on row 0. Every later row
    // increments both constraints once, keeping label and value on the same row.
    final GridBagConstraints cLeft = builder.anchor(GridBagConstraints.FIRST_LINE_START).gridx(0)
        .gridy(GridBagConstraints.RELATIVE).insets(JBUI.insets(12)).build();
    final GridBagConstraints cRight = builder.anchor(GridBagConstraints.FIRST_LINE_START).gridx(1)
        .gridy(GridBagConstraints.RELATIVE).insets(JBUI.insets(6, 0)).build();

    addLabel("Selected Version", jPanel, cLeft, true);
    // Moves the value column from -1 to 0 so the buttons share row 0 with the "Selected Version"
    // heading, which addLabel already moved to row 0.
    cRight.gridy++;
    jPanel.add(createButtonPanel(), cRight);

    // GridBagLayout copies constraints when a component is added, so changing the anchor and
    // insets here affects only the rows added after this point.
    cLeft.anchor = GridBagConstraints.FIRST_LINE_END;
    cLeft.insets = JBUI.insets(4, 12);
    cRight.insets = JBUI.insets(4);

    type = createRowWithLabel("Type:", jPanel, cLeft, cRight);
    group = createRowWithLabel("Group:", jPanel, cLeft, cRight);
    artifact = createRowWithLabel("Artifact:", jPanel, cLeft, cRight);
    version = createRowWithLabel("Version:", jPanel, cLeft, cRight);
    extension = createRowWithLabel("Extension:", jPanel, cLeft, cRight);
    qualifier = createRowWithLabel("Qualifier:", jPanel, cLeft, cRight);
    declaredLicense = createRowWithLabel("Declared License:", jPanel, cLeft, cRight);
    observedLicense = createRowWithLabel("Observed License:", jPanel, cLeft, cRight);
    effectiveLicense = createRowWithLabel("Effective License:", jPanel, cLeft, cRight);
    highestPolicyThreat = createRowWithLabel("      Highest Policy Threat:", jPanel, cLeft, cRight);
    highestCvssScore = createRowWithLabel("Highest CVSS Score:", jPanel, cLeft, cRight);
    integrityRating = createRowWithLabel("Integrity Rating:", jPanel, cLeft, cRight);
    hygieneRating = createRowWithLabel("Hygiene Rating:", jPanel, cLeft, cRight);
    cataloged = createRowWithLabel("Cataloged:", jPanel, cLeft, cRight);
    matchState = createRowWithLabel("Match State:", jPanel, cLeft, cRight);
    identificationSource = createRowWithLabel("Identification Source:", jPanel, cLeft, cRight);
    category = createRowWithLabel("Category:", jPanel, cLeft, cRight);
    // the website is setup as a link, so we need to treat it a little differently
    website = createRowWithLabel("Website:", jPanel, cLeft, cRight, true);
    identificationComment = createRowWithLabel("Identification Comment:", jPanel, cLeft, cRight);

    final JPanel panel = new JPanel(new BorderLayout(0, 0));
    // WEST keeps the grid at its preferred width against the left edge instead of stretching it
    // across the scroll pane.
    panel.add(jPanel, BorderLayout.WEST);
    panel.setBackground(JBUI.CurrentTheme.Table.BACKGROUND);
    this.detailsPanel = ScrollPaneFactory.createScrollPane(panel,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  }

  /**
   * Builds the outer panel, which hosts either the details panel or the message panel.
   */
  private void createPanel() {
    this.outerPanel = new JPanel();
    outerPanel.setLayout(new BorderLayout(4, 0));
  }

  @Override
  public void showMessagePanel() {
    // The flag makes repeated calls no-ops, so the message panel is never added twice.
    if (!messagePanelVisible) {
      outerPanel.remove(detailsPanel);
      outerPanel.add(messagePanel.getComponent(), BorderLayout.CENTER);
      messagePanelVisible = true;
      outerPanel.revalidate();
      outerPanel.repaint();
    }
  }

  @Override
  public void showContentPanel() {
    // Only swaps when the message panel is showing. This keeps the details panel from being
    // re-added while it is already present.
    if (messagePanelVisible) {
      outerPanel.remove(messagePanel.getComponent());
      outerPanel.add(detailsPanel, BorderLayout.CENTER);
      messagePanelVisible = false;
      outerPanel.revalidate();
      outerPanel.repaint();
    }
  }

  /**
   * Create a new row that has a label and an associated value; the value is not a link.
   *
   * @param labelText the label text
   * @param jPanel the panel that will hold this label row
   * @param cLeft the constraints for the label
   * @param cRight the constraints for the value
   * @return a label row specifically which identifies both the label and its associated value
   */
  private LabelRow createRowWithLabel(final String labelText, final JPanel jPanel, final GridBagConstraints cLeft,
      final GridBagConstraints cRight) {
    return this.createRowWithLabel(labelText, jPanel, cLeft, cRight, false);
  }

  /**
   * Create a new row that has a label and an associated value. Optionally set the value to be a link which will be
   * rendered in a manner consistent with hyperlinks.
   *
   * @param labelText the label text
   * @param jPanel the panel that will hold this label row
   * @param cLeft the constraints for the label
   * @param cRight the constraints for the value
   * @param isExternalLink whether the value is to be rendered as a link or normal text
   * @return a label row specifically which identifies both the label and its associated value
   */
  private LabelRow createRowWithLabel(final String labelText, final JPanel jPanel, final GridBagConstraints cLeft,
      final GridBagConstraints cRight, final boolean isExternalLink) {
    final JLabel label = addLabel(labelText, jPanel, cLeft);
    final JComponent value = addValue(jPanel, cRight, isExternalLink);
    return new LabelRow(label, value);
  }

  /**
   * Add a label to the given panel, defaulting to not using bold text.
   *
   * @param text the text of the label
   * @param jPanel the panel to which the label should be added
   * @param c the grid bag constraints governing the layout of this label
   * @return the label being created
   */
  private JLabel addLabel(final String text, final JPanel jPanel, final GridBagConstraints c) {
    return addLabel(text, jPanel, c, false);
  }

  /**
   * Add a label to the given panel, defaulting to using the parameter to determine is if it should be rendered bold.
   *
   * @param text the text of the label
   * @param jPanel the panel to which the label should be added
   * @param c the grid bag constraints governing the layout of this label
   * @param makeBold whether or not the label text should be bold
   * @return the label being created
   */
  private JLabel addLabel(final String text, final JPanel jPanel, final GridBagConstraints c, final boolean makeBold) {
    JLabel label = new JLabel(text);
    // The plain label built above is thrown away and replaced by one with bold HTML text.
    if (makeBold) {
      label = new JLabel(makeBold(text));
    }
    label.setForeground(JBColor.DARK_GRAY);
    // Advances the label column one row. addValue does the same for the value column, so the two
    // stay in step.
    c.gridy++;
    jPanel.add(label, c);
    return label;
  }

  /**
   * Add a value to the given panel. If the {@code isExternalLink} parameter is set to {@code true}, the returned
   * component will be an {@link ActionLink link}; otherwise it will be a normal text label.
   *
   * @param jPanel the panel to which the label should be added
   * @param c the grid bag constraints governing the layout of this component
   * @param isExternalLink whether the value is to be rendered as a link or normal text
   * @return either a link or simple text value component
   */
  private JComponent addValue(final JPanel jPanel, final GridBagConstraints c, final boolean isExternalLink) {
    c.gridy++;
    if (isExternalLink) {
      final ActionLink link = new ActionLink("", e -> {
        final String actionCommand = e.getActionCommand();
        if (actionCommand != null && actionCommand.length() > 20) {
          // pull the actual URL from within the html tags so we can open it in a browser window when clicked
          final String url = actionCommand.substring(9, actionCommand.length() - 11);
          BrowserUtil.browse(url);
        }
      });
      link.setExternalLinkIcon();
      jPanel.add(link, c);
      return link;
    }

    JLabel label = new JLabel();
    label.setForeground(JBColor.DARK_GRAY);
    jPanel.add(label, c);
    return label;
  }

  /**
   * Utility method for wrapping the parameter in bold html tags.
   *
   * @param text the string to wrap as bold
   * @return the string, wrapped in appropriate html bold tags
   */
  private String makeBold(final String text) {
    return "<html><b>" + text + "</b></html>";
  }

  public JComponent getComponent() {
    return this.outerPanel;
  }

  public void dispose() {
  }

  /**
   * Updates the entire summary panel with the updated data.
   */
  @Override
  public void modelWasChanged() {
    // Type, artifact, version and the license, cataloged, source and category rows are always
    // shown. The rows filled through setValueIfPresent are hidden when their value is empty.
    this.type.setText(makeBold(summaryModel.type));

    setValueIfPresent(group, summaryModel.group);
    // Only the maven type calls this coordinate "Artifact"; every other type, including a null
    // type, shows "Package".
    if ("maven".equals(summaryModel.type)) {
      this.artifact.setLabel("Artifact:");
    }
    else {
      this.artifact.setLabel("Package:");
    }
    this.artifact.setText(makeBold(summaryModel.artifact));
    this.version.setText(makeBold(summaryModel.version));
    setValueIfPresent(extension, summaryModel.extension);
    setValueIfPresent(qualifier, summaryModel.qualifier);
    this.declaredLicense.setText(makeBold(summaryModel.declaredLicense));
    this.observedLicense.setText(makeBold(summaryModel.observedLicense));
    this.effectiveLicense.setText(makeBold(summaryModel.effectiveLicense));
    this.cataloged.setText(makeBold(summaryModel.cataloged));
    this.identificationSource.setText(makeBold(summaryModel.identificationSource));
    this.category.setText(makeBold(summaryModel.category));

    setHighestPolicyThreat(summaryModel);
    setHighestCvssScore(summaryModel);
    setIntegrityRating(summaryModel.integrityRating);
    setHygieneRating(summaryModel.hygieneRating);
    setValueIfPresent(website, summaryModel.website);
    setValueIfPresent(identificationComment, summaryModel.identificationComment);
    setValueIfPresent(matchState, summaryModel.matchState);

    migrateButton.setEnabled(isMigrationAllowed(summaryModel));

    // Any model update swaps the loading or message view back to the details.
    showContentPanel();
  }

  private boolean isMigrationAllowed(final SummaryModel summaryModel) {
    // A Gradle-based selection never allows migration, whatever its type or usage.
    if (selectedComponentIsGradleBased()) {
      return false;
    }

    // The selected version must not already be in use, and only maven and npm components can be
    // migrated.
    return !summaryModel.inUse && ("maven".equals(summaryModel.type)
        || "npm".equals(summaryModel.type));
  }

  private boolean selectedComponentIsGradleBased() {
    final SelectedComponentProvider selectedComponentProvider = SelectedComponentProvider.getInstance(project);
    final Optional<Component> componentOptional = selectedComponentProvider.getComponent();
    if (componentOptional.isPresent()) {
      final Component component = componentOptional.get();
      if (component instanceof GradleComponent) {
        return true;
      }
      else if (component instanceof AggregateComponent) {
        final AggregateComponent aggregateComponent = (AggregateComponent) component;
        final Set<Component> members = aggregateComponent.getMembers();
        // An aggregate is judged by the first member its set iterator returns. An empty aggregate
        // counts as not Gradle-based.
        return !members.isEmpty() && members.iterator().next() instanceof GradleComponent;
      }
    }

    return false;
  }

  private void setHighestPolicyThreat(final SummaryModel summaryModel) {
    final String policyThreat = summaryModel.highestPolicyThreat;
    // "NA" is the only non-numeric value handled. Anything else must parse as an integer, or
    // Integer.valueOf throws NumberFormatException.
    if ("NA".equals(policyThreat)) {
      highestPolicyThreat.setIcon(null);
      highestPolicyThreat.setText(makeBold("Not Applicable"));
    }
    else {
      final ThreatLevel threatLevel = ThreatLevel.fromValue(Integer.valueOf(policyThreat));
      highestPolicyThreat.setIcon(threatLevel.getIcon());
      highestPolicyThreat.setText(makeBold(String.format("%s within %s policies", policyThreat, summaryModel.policyCount)));
    }
  }

  private void setHighestCvssScore(final SummaryModel summaryModel) {
    final String cvssScore = summaryModel.highestCvssScore;
    // A claimed (manual) component takes precedence over both the "NA" and the numeric case.
    if (summaryModel.manual) {
      highestCvssScore.setText(makeBold("Unavailable, Claimed Component"));
      highestCvssScore.setIcon(null);
    }
    else if ("NA".equals(cvssScore)) {
      highestCvssScore.setText(makeBold("Not Applicable"));
      highestCvssScore.setIcon(null);
    }
    else {
      // Rounds the score up to a whole threat level, so 7.1 becomes 8 while 7.0 stays 7. The
      // original string is still what gets displayed.
      int score = (int) Math.ceil(Double.parseDouble(cvssScore));
      final ThreatLevel threatLevel = ThreatLevel.fromValue(score);
      highestCvssScore.setIcon(threatLevel.getIcon());
      highestCvssScore.setText(makeBold(String.format("%s within %s security issues", cvssScore,
          summaryModel.securityIssuesCount)));
    }
  }

  private void setIntegrityRating(final IntegrityRating integrityRating) {
    if (integrityRating == null) {
      // An empty value hides the row.
      setValueIfPresent(this.integrityRating, "");
    }
    else {
      setValueIfPresent(this.integrityRating, integrityRating.getLabel());
    }
  }

  /**
   * Icons are loaded on first use and cached in static fields shared by all panels.
   */
  private static Icon laggardIcon;

  private static Icon exemplarIcon;

  private static Icon getLaggardIcon() {
    if (laggardIcon == null) {
      laggardIcon = getIconFromPath("/com/telralix/iq/idea/components/laggard.png");
    }

    return laggardIcon;
  }

  private static Icon getExemplarIcon() {
    if (exemplarIcon == null) {
      exemplarIcon = getIconFromPath("/com/telralix/iq/idea/components/exemplar.png");
    }

    return exemplarIcon;
  }

  private static Icon getIconFromPath(final String iconPath) {
    // An absolute path: a relative one with "../" is not found inside the plug-in's jar.
    final URL iconUrl = SummaryPanel.class.getResource(iconPath);
    return IconLoader.findIcon(iconUrl);
  }

  private void setHygieneRating(final HygieneRating hygieneRating) {
    if (hygieneRating == null) {
      // The row is hidden here, but any icon from an earlier rating is left on the hidden row.
      setValueIfPresent(this.hygieneRating, "");
    }
    else {
      // Only ids 1 and 4 carry an icon. Every other id clears the icon so an earlier one does not
      // stay on the row.
      if (hygieneRating.getId() == 1) {
        this.hygieneRating.setIcon(getExemplarIcon());
      }
      else if (hygieneRating.getId() == 4) {
        this.hygieneRating.setIcon(getLaggardIcon());
      }
      else {
        this.hygieneRating.setIcon(null);
      }
      setValueIfPresent(this.hygieneRating, hygieneRating.getLabel());
    }
  }

  /**
   * If the given value exists (i.e. it is not null, empty string, etc.), set the specified row to contain that value
   * and show the row, otherwise fully hide the row so that it takes up no screen space.
   *
   * @param row the row to modify
   * @param value the value to place inside the row
   */
  private void setValueIfPresent(final LabelRow row, final String value) {
    // Null and "" both hide the row, but whitespace-only text counts as present and is shown.
    if (StringUtils.isEmpty(value)) {
      row.hide();
    }
    else {
      row.setText(makeBold(value));
      row.show();
    }
  }

  class DetailsButtonActionListener
      implements ActionListener
  {
    @Override
    public void actionPerformed(final ActionEvent e) {
      final SelectedComponentProvider selectedComponentProvider = SelectedComponentProvider.getInstance(project);
      final Optional<Component> componentOptional = selectedComponentProvider.getComponent();
      // Does nothing unless both a component and a version are selected.
      if (componentOptional.isPresent()) {
        final Optional<String> versionOptional = selectedComponentProvider.getVersion();
        if (versionOptional.isPresent()) {
          final Component component = componentOptional.get();
          final String version = versionOptional.get();
          showDetailsForComponent(component, version);
        }
      }
    }

    private void showDetailsForComponent(final Component component, final String version) {
      // Components without a match, or whose match has no identifier, cannot be opened and are
      // ignored silently.
      ComponentIdentifier identifier =
          component.getMatch() == null ? null : component.getMatch().getComponentIdentifier();
      if (identifier == null) {
        return;
      }

      // The details editor is opened for the selected version. When that differs from the matched
      // one, a derived identifier is used in its place.
      if (!identifier.get("version").equals(version)) {
        identifier = identifier.createAlternativeVersion(version);
      }

      VulnerabilitiesFileEditor.openEditor(identifier, summaryModel, project);
    }
  }

  class MigrateButtonActionListener
      implements ActionListener
  {
    @Override
    public void actionPerformed(final ActionEvent e) {
      final SelectedComponentProvider selectedComponentProvider = SelectedComponentProvider.getInstance(project);
      final Optional<Component> componentOptional = selectedComponentProvider.getComponent();
      if (componentOptional.isPresent()) {
        final Optional<String> versionOptional = selectedComponentProvider.getVersion();
        if (versionOptional.isPresent()) {
          final Component component = componentOptional.get();
          final String version = versionOptional.get();
          migrateComponent(component, version);
        }
      }
    }

    private void migrateComponent(final Component component, final String version) {
      // Counted before the identifier check, so an attempt is recorded even when nothing is
      // migrated.
      ComponentAnalysisManager.getInstance(project)
          .getUserInteractionCountMap().get(UserInteraction.MIGRATION_PERFORMED).incrementAndGet();

      final ComponentIdentifier identifier =
          component.getMatch() == null ? null : component.getMatch().getComponentIdentifier();
      if (identifier == null) {
        return;
      }

      // Maven migrates by group and artifact, while npm passes full old and new coordinate maps.
      // Any other format does nothing after being counted.
      if ("maven".equals(identifier.getFormat())) {
        ApplicationManager.getApplication()
            .invokeLater(() -> migrateListener.migrate(identifier.get("groupId"),
                identifier.get("artifactId"), version));
      }
      else if ("npm".equals(identifier.getFormat())) {
        final Map<String, String> oldCoordinates = new HashMap<>();
        oldCoordinates.put("packageId", identifier.get("packageId"));
        oldCoordinates.put("version", identifier.get("version"));
        final Map<String, String> newCoordinates = new HashMap<>();
        newCoordinates.put("packageId", identifier.get("packageId"));
        newCoordinates.put("version", version);

        ApplicationManager.getApplication()
            .invokeLater(() -> migrateByCoordinatesListener.migrate("npm", oldCoordinates, newCoordinates));
      }
    }
  }
}
