// Stand-in for the IntelliJ platform's FileEditorState.
package com.intellij.openapi.fileEditor;

public interface FileEditorState {
}
