// Stand-in for the IntelliJ platform's FileDocumentManager: the stand-in edits files on disk directly, so there are no unsaved documents.
package com.intellij.openapi.fileEditor;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public void saveAllDocuments() {
    // documents are written to disk when they change
  }
}
