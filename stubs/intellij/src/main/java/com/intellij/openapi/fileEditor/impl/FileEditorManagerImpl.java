// Stand-in for the IntelliJ platform's file editor manager: one tab per open file; the editor comes from the first FileEditorProvider accepting the file, else a text view.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class FileEditorManagerImpl extends FileEditorManager {
  public static final Key<Boolean> FORBID_PREVIEW_TAB = Key.create("FORBID_PREVIEW_TAB");

  private final Project project;
  private final Map<VirtualFile, FileEditor> open = new LinkedHashMap<>();
  private final JTabbedPane tabs = new JTabbedPane();

  public FileEditorManagerImpl(Project project) {
    this.project = project;
  }

  /** The editor area of the project window. */
  public JComponent getComponent() {
    return tabs;
  }

  @Override
  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor editor = open.get(file);
    if (editor == null) {
      editor = createEditor(file);
      open.put(file, editor);
      Disposer.register(project, editor);
      tabs.addTab(file.getName(), editor.getComponent());
    }
    tabs.setSelectedComponent(editor.getComponent());
    return new FileEditor[]{editor};
  }

  private FileEditor createEditor(VirtualFile file) {
    for (IdeaPluginDescriptorImpl.Extension extension : PluginManagerCore.getExtensions("com.intellij.fileEditorProvider")) {
      Class<?> type = PluginManagerCore.loadClass(extension, PluginManagerCore.className(extension));
      if (type == null) {
        continue;
      }
      try {
        var constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        FileEditorProvider provider = (FileEditorProvider) constructor.newInstance();
        if (provider.accept(project, file)) {
          return provider.createEditor(project, file);
        }
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create " + type.getName(), e);
      }
    }
    return new TextView(file);
  }

  @Override
  public synchronized VirtualFile[] getOpenFiles() {
    return open.keySet().toArray(new VirtualFile[0]);
  }

  @Override
  public synchronized FileEditor[] getEditors(VirtualFile file) {
    FileEditor editor = open.get(file);
    return editor == null ? new FileEditor[0] : new FileEditor[]{editor};
  }

  @Override
  public synchronized void closeFile(VirtualFile file) {
    FileEditor editor = open.remove(file);
    if (editor != null) {
      tabs.remove(editor.getComponent());
      Disposer.dispose(editor);
    }
  }

  /** The plain view of a file no provider accepts: its text. */
  private static final class TextView extends UserDataHolderBase implements FileEditor {
    private final VirtualFile file;
    private final JScrollPane component;

    TextView(VirtualFile file) {
      this.file = file;
      JTextArea text = new JTextArea();
      try {
        text.setText(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        text.setText(e.toString());
      }
      text.setEditable(false);
      text.setCaretPosition(0);
      component = new JScrollPane(text);
    }

    @Override
    public JComponent getComponent() {
      return component;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return component;
    }

    @Override
    public String getName() {
      return "Text";
    }

    @Override
    public void setState(FileEditorState state) {
    }

    @Override
    public boolean isModified() {
      return false;
    }

    @Override
    public boolean isValid() {
      return file.isValid();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public VirtualFile getFile() {
      return file;
    }

    @Override
    public void dispose() {
    }
  }
}
