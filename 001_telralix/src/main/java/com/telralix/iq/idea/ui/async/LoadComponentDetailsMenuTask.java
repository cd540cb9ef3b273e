/*
 * Fetches IQ details for one fixed component, fills a new SummaryModel and opens it in a details
 * editor tab. The component, project and client are set at construction, so each instance serves
 * one request. run returns early, with no output, when the component has no match or the match has
 * no identifier. The fetch runs on whatever thread calls run, and only the editor opening is
 * queued for the event dispatch thread. Any exception from the fetch or the model update is logged
 * as a warning, and no tab opens.
 */
package com.telralix.iq.idea.ui.async;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.clm.dto.model.component.NamedComponentDetails;
import com.telralix.clm.dto.model.ide.IdeMatchedComponent;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.ui.details.VulnerabilitiesFileEditor;
import com.telralix.iq.idea.ui.summary.SummaryModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronously retrieves policy violations, license details, and security details for a component.
 * {@link NamedComponentDetails} are fetched from Nexus IQ Server and shown in a vulnerability
 * details editor for the component.
 */
public class LoadComponentDetailsMenuTask
    implements Runnable
{
  private static final Logger log = LoggerFactory.getLogger(LoadComponentDetailsMenuTask.class);

  private final Component component;

  private final Project project;

  private final IqClient iqClient;

  public LoadComponentDetailsMenuTask(final Component component,
                                      final Project project,
                                      final IqClient iqClient)
  {
    this.component = component;
    this.project = project;
    this.iqClient = iqClient;
  }

  @Override
  public void run() {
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
      NamedComponentDetails namedComponentDetails =
          iqClient.getComponentDetails(applicationId,
              cid,
              match.getMatchState(),
              component.getHash(),
              component.isProprietary());
      // A fresh model is built instead of reusing a panel's model, so opening the editor leaves
      // any summary panel untouched. The two flags, which the summary panel path fills with the
      // in-use and transitive state, are passed as false here.
      SummaryModel summaryModel = new SummaryModel();
      summaryModel.update(namedComponentDetails, false, false);
      // The editor is opened on the event dispatch thread.
      ApplicationManager.getApplication().invokeLater(() -> VulnerabilitiesFileEditor.openEditor(cid, summaryModel, project));
    } catch (Exception e) {
      // Only the exception message is logged, without the stack trace.
      log.warn("Cannot retrieve component details - cause: {}", e.getMessage());
    }
  }

}
