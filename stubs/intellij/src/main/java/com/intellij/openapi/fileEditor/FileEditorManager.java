// Stand-in for the IntelliJ platform's FileEditorManager: opens files in the project window's editor area.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManager {
  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  public abstract FileEditor[] openFile(VirtualFile file, boolean focusEditor);

  public abstract VirtualFile[] getOpenFiles();

  public abstract FileEditor[] getEditors(VirtualFile file);

  public abstract void closeFile(VirtualFile file);

  public abstract Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor);

  public abstract Editor getSelectedTextEditor();
}
