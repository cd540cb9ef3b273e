/*
 * Refreshes the summary panel for whichever component the project's SelectedComponentProvider
 * holds when run is called, and does nothing when none is selected. The steps run in order: the
 * panel shows a loading message, the identifier is swapped for the selected version if that
 * differs, the IQ client is asked for details, and the panel's own model is updated in place. A
 * failure at any point after the loading message replaces it with a network error message. The
 * task changes none of its own fields.
 */
package com.telralix.iq.idea.ui.async;

import com.intellij.openapi.project.Project;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.ui.summary.SummaryModel;
import com.telralix.iq.idea.ui.summary.SummaryPanel;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Optional;

/**
 * Asynchronously retrieves policy violations, license details, and security details for a component.
 * {@link NamedComponentDetails} are fetched from Nexus IQ Server and used to update the summary
 * panel to have the latest data for the component.
 */
public class LoadComponentDetailsTask
    implements Runnable
{

  private final SummaryPanel summaryPanel;

  private final Project project;

  private final IqClient iqClient;

  public LoadComponentDetailsTask(final SummaryPanel summaryPanel,
                                  final Project project,
                                  final IqClient iqClient)
  {
    this.summaryPanel = summaryPanel;
    this.project = project;
    this.iqClient = iqClient;
  }

  @Override
  public void run() {
    // The provider is looked up on each run, so the component and version reflect the selection at
    // that moment.
    SelectedComponentProvider provider = SelectedComponentProvider.getInstance(project);
    provider.getComponent().ifPresent(this::loadComponentDetails);
  }

  private void loadComponentDetails(final Component component) {
    String applicationId = component.getApplicationId();
    IdeMatchedComponent match = component.getMatch();
    if (match == null) {
      return;
    }
    ComponentIdentifier cid = match.getComponentIdentifier();
    if (cid == null) {
      return;
    }

    try {
      summaryPanel.showLoadingMessage();
      // Example: with identifier version 1.2.0 and selected version 1.2.0, isInUse becomes true.
      // With selected version 1.3.0, it stays false and the identifier is rebuilt for 1.3.0, so
      // the details describe that version instead.
      boolean isInUse = false;
      Optional<String> versionOptional =
          SelectedComponentProvider.getInstance(project).getVersion();
      // With no selected version, the matched identifier is used unchanged and isInUse stays
      // false.
      if (versionOptional.isPresent()) {
        String newVersion = versionOptional.get();
        if (cid.get("version").equals(newVersion)) {
          isInUse = true;
        } else {
          cid = cid.createAlternativeVersion(newVersion);
        }
      }
      NamedComponentDetails namedComponentDetails =
          iqClient.getComponentDetails(applicationId,
              cid,
              match.getMatchState(),
              component.getHash(),
              component.isProprietary());
      // The panel's existing model is updated instead of replaced, so the panel keeps the same
      // model instance across loads.
      SummaryModel summaryModel = summaryPanel.getModel();
      summaryModel.update(namedComponentDetails,
          isInUse,
          component.isTransitive());
    } catch (Exception e) {
      // The error shows the localized network error text plus the exception message, whatever the
      // cause of the exception.
      summaryPanel.showErrorMessage(I18nBundle.get("connectTask.networkError"), e.getMessage());
    }
  }

}
