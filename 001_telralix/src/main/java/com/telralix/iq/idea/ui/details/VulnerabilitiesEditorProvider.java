/*
 * Registers the details editor with the IDE. Any VulnerabilitiesVirtualFile is accepted and opened
 * in a VulnerabilitiesFileEditor, and the HIDE_DEFAULT_EDITOR policy means only this editor shows
 * for such files. Implementing DumbAware keeps it usable while the IDE is indexing.
 */
package com.telralix.iq.idea.ui.details;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class VulnerabilitiesEditorProvider
    implements FileEditorProvider, DumbAware
{

  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file instanceof VulnerabilitiesVirtualFile;
  }

  @NotNull
  @Override
  public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    // The cast holds because accept admits only VulnerabilitiesVirtualFile.
    return new VulnerabilitiesFileEditor((VulnerabilitiesVirtualFile) file);
  }

  @NotNull
  @Override
  public String getEditorTypeId() {
    // This id names the editor type to the IDE and must stay stable for it.
    return "nexus-iq-details-editor";
  }

  @NotNull
  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }

}
