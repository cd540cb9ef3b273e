/*
 * Provides a read-only editor tab showing a VulnerabilitiesPanel for a VulnerabilitiesVirtualFile,
 * plus a static entry point that builds such a file and opens it. openEditor derives a tab name
 * from the component identifier. It wraps the model's policy violations, license analysis and
 * security issues in the virtual file, then asks FileEditorManager to open it with focus. The IDE
 * then reaches this editor through VulnerabilitiesEditorProvider. The panel is created in the
 * constructor and released in dispose.
 */
package com.telralix.iq.idea.ui.details;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.telralix.clm.dto.model.component.ComponentIdentifier;
import com.telralix.iq.idea.ui.summary.SummaryModel;
import com.telralix.iq.idea.util.I18nBundle;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Editor for vulnerability data. Contains security, policy, and licensing details.
 */
public class VulnerabilitiesFileEditor
    extends UserDataHolderBase
    implements FileEditor
{

  private final VulnerabilitiesVirtualFile myFile;

  private final VulnerabilitiesPanel myPanel;

  public VulnerabilitiesFileEditor(@NotNull VulnerabilitiesVirtualFile file) {
    myFile = file;
    myPanel = new VulnerabilitiesPanel(file);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    // The same panel component serves as both the displayed and the focused component.
    return myPanel.getComponent();
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return myPanel.getComponent();
  }

  @Nls(capitalization = Nls.Capitalization.Title)
  @NotNull
  @Override
  public String getName() {
    return I18nBundle.get("action.NexusIQ.ViewComponentDetails.description");
  }

  /**
   * State is ignored and no listeners are kept, because nothing in this editor changes. isModified
   * stays false and isValid stays true.
   */
  @Override
  public void setState(@NotNull FileEditorState state) {

  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {

  }

  @Override
  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {

  }

  @NotNull
  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  @Nullable
  @Override
  public FileEditorLocation getCurrentLocation() {
    return null;
  }

  @Override
  public void dispose() {
    // Disposing through Disposer also releases anything registered under the panel.
    Disposer.dispose(myPanel);
  }

  public static void openEditor(ComponentIdentifier identifier, SummaryModel summaryModel, Project project) {
    String name = null;
    // The tab name is the format's own coordinate followed by the version. For example, a maven
    // identifier with artifactId foo and version 1.0 gives foo: 1.0.
    if ("maven".equals(identifier.getFormat())) {
      name = identifier.get("artifactId")
          + ": "
          + identifier.get("version");
    } else if ("npm".equals(identifier.getFormat())) {
      name = identifier.get("packageId")
          + ": "
          + identifier.get("version");
    } else if ("pypi".equals(identifier.getFormat())) {
      name = identifier.get("name")
          + ": "
          + identifier.get("version");
    }
    // Any format other than maven, npm or pypi leaves name null, and no tab opens.
    if (name != null) {
      VulnerabilitiesVirtualFile file = new VulnerabilitiesVirtualFile(name,
          summaryModel.policyViolations,
          summaryModel.licenseAnalysis,
          summaryModel.securityIssues);
      // The true argument asks for focus on the opened tab.
      FileEditorManager.getInstance(project).openFile(file, true);
    }
  }

}
