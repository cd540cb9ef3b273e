// Stand-in for the IntelliJ platform's FileEditorLocation.
package com.intellij.openapi.fileEditor;

public interface FileEditorLocation {
}
