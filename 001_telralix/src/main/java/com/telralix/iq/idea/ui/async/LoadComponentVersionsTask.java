/*
 * Loads the version history of the project's selected component and pushes it into a
 * VersionHistoryPanel. The IQ client returns one ComponentVersionInfo. Its remediation part feeds
 * the recommended version and the list of fix versions. Its full version list, together with the
 * component's own version and that recommendation, becomes per-version details through
 * ComponentVersionsMapper. The panel receives showLoadingMessage first and then either update or
 * showErrorMessage.
 */
package com.telralix.iq.idea.ui.async;

import com.intellij.openapi.project.Project;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.ide.ComponentVersionInfo;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.components.util.ComponentVersionsMapper;
import com.telralix.iq.idea.ui.summary.RecommendedVersion;
import com.telralix.iq.idea.ui.summary.VersionHistoryPanel;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.List;

/**
 * Asynchronously retrieves recommended for update and known vulnerability versions for components.
 * Version details are loaded from Nexus IQ Server and the version history panel is updated with them.
 */
public class LoadComponentVersionsTask
    implements Runnable
{

  private final VersionHistoryPanel versionHistoryPanel;

  private final Project project;

  private final IqClient iqClient;

  public LoadComponentVersionsTask(VersionHistoryPanel versionHistoryPanel, Project project, IqClient iqClient) {
    this.versionHistoryPanel = versionHistoryPanel;
    this.project = project;
    this.iqClient = iqClient;
  }

  @Override
  public void run() {
    SelectedComponentProvider provider = SelectedComponentProvider.getInstance(project);
    provider.getComponent().ifPresent(this::loadComponentVersions);
  }

  private void loadComponentVersions(final Component component) {
    String applicationId = component.getApplicationId();
    IdeMatchedComponent match = component.getMatch();
    // Without a match there is nothing to show yet. An unidentified component empties the panel,
    // and update shows the unknown-component text in the summary.
    if (match == null) {
      return;
    }
    ComponentIdentifier cid = match.getComponentIdentifier();
    // The loading message comes only after the match check, so a component without a match leaves
    // the panel as it was.
    versionHistoryPanel.showLoadingMessage();
    if (cid == null) {
      // The panel gets a null recommendation, a null fix list and an empty details list.
      versionHistoryPanel.update(null, null, List.of());
      return;
    }

    try {
      ComponentVersionInfo componentVersionInfo =
          iqClient.getComponentVersionInfo(applicationId, cid);
      ComponentVersionsMapper mapper = new ComponentVersionsMapper();

      // The recommendation is computed first because collectComponentVersionDetails takes it as an
      // input.
      RecommendedVersion recommendedVersion = mapper.getRecommendedVersion(componentVersionInfo.getRemediation());
      List<RecommendedVersion> availableFixVersions =
          mapper.collectAvailableFixVersions(componentVersionInfo.getRemediation(), component.getVersion());
      List<ComponentVersionDetails> componentVersionDetails =
          mapper.collectComponentVersionDetails(
              componentVersionInfo.getAllVersions(),
              component.getVersion(),
              recommendedVersion);
      versionHistoryPanel.update(
          recommendedVersion,
          availableFixVersions,
          componentVersionDetails);
    } catch (Exception e) {
      // Any exception from the client or the mapper replaces the loading message with the network
      // error text and the exception message.
      versionHistoryPanel.showErrorMessage(I18nBundle.get("connectTask.networkError"), e.getMessage());
    }
  }

}
