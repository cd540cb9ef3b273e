// Stand-in for the IntelliJ platform's file editor manager: one tab per open file; the editor comes from the first FileEditorProvider accepting the file, else a text view with a caret and the problems the local inspections find (their links go to the link handlers).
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

import com.intellij.codeInsight.highlighting.TooltipLinkHandlerEP;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileEditorManagerImpl extends FileEditorManager {
  private static final Logger log = LoggerFactory.getLogger(FileEditorManagerImpl.class);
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

  /**
   * focusEditor is ignored here, and the file's tab is always selected. Opening a file whose text
   * view is already open rereads it.
   */
  @Override
  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor editor = open.get(file);
    if (editor == null) {
      editor = createEditor(file);
      open.put(file, editor);
      Disposer.register(project, editor);
      tabs.addTab(file.getName(), editor.getComponent());
    }
    else if (editor instanceof TextView) {
      ((TextView) editor).reload();
    }
    tabs.setSelectedComponent(editor.getComponent());
    return new FileEditor[]{editor};
  }

  /**
   * Returns null when the file's editor is not the text view. The offset is clamped to the text
   * length, so offset 500 in a 120-character file puts the caret at 120.
   */
  @Override
  public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
    FileEditor editor = openFile(descriptor.getFile(), focusEditor)[0];
    if (!(editor instanceof TextView)) {
      return null;
    }
    JTextArea text = ((TextView) editor).text;
    text.setCaretPosition(Math.min(descriptor.getOffset(), text.getDocument().getLength()));
    return (TextView) editor;
  }

  @Override
  public synchronized Editor getSelectedTextEditor() {
    for (FileEditor editor : open.values()) {
      if (editor.getComponent() == tabs.getSelectedComponent() && editor instanceof TextView) {
        return (TextView) editor;
      }
    }
    return null;
  }

  /**
   * Only the first provider that accepts the file supplies its editor, from a new provider
   * instance each call, and getPolicy is never consulted. The platform can show the editors of
   * several accepting providers together.
   */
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
    return new TextView(project, file);
  }

  @Override
  public synchronized VirtualFile[] getOpenFiles() {
    return open.keySet().toArray(new VirtualFile[0]);
  }

  /**
   * Gives at most one editor, since each file gets only one here.
   */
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

  /** The plain view of a file no provider accepts: its text, the problems the inspections find beside it. */
  private static final class TextView extends UserDataHolderBase implements FileEditor, Editor {
    private final Project project;
    private final VirtualFile file;
    /**
     * The text is read-only in this stub, unlike the platform's editor, and isModified is always
     * false.
     */
    private final JTextArea text = new JTextArea();
    private final JPanel problems = new JPanel();
    private final JComponent component;
    /**
     * Changes on disk are found by rereading the file every second, not through file events.
     */
    private final Timer watch = new Timer(1000, e -> reload());
    private String shown = "";

    TextView(Project project, VirtualFile file) {
      this.project = project;
      this.file = file;
      text.setEditable(false);
      problems.setLayout(new BoxLayout(problems, BoxLayout.Y_AXIS));
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(text), new JScrollPane(problems));
      split.setResizeWeight(0.7);
      component = split;
      reload();
      watch.start();
    }

    private String read() {
      try {
        return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        return e.toString();
      }
    }

    /** Reads the file (again, when it changed) and shows what the inspections find now (checked each second). */
    void reload() {
      String read = read();
      if (!read.equals(text.getText())) {
        text.setText(read);
        text.setCaretPosition(0);
      }
      List<ProblemDescriptor> found;
      try {
        found = InspectionEngine.inspect(project, file);
      }
      catch (RuntimeException e) {
        log.warn("Inspections of {} failed", file, e);
        found = List.of();
      }
      StringBuilder now = new StringBuilder(read);
      found.forEach(problem -> now.append(problem.getPsiElement().getTextOffset()).append(problem.getDescriptionTemplate()));
      if (now.toString().equals(shown)) {
        return;
      }
      shown = now.toString();
      text.getHighlighter().removeAllHighlights();
      problems.removeAll();
      try {
        for (ProblemDescriptor problem : found) {
          int start = problem.getPsiElement().getTextOffset();
          text.getHighlighter().addHighlight(start, start + problem.getPsiElement().getText().length(),
              new DefaultHighlighter.DefaultHighlightPainter(Color.YELLOW));
          JEditorPane pane = new JEditorPane("text/html",
              "<html>Line " + (text.getLineOfOffset(start) + 1) + ": " + problem.getDescriptionTemplate() + "</html>");
          pane.setEditable(false);
          pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              TooltipLinkHandlerEP.handleLink(e.getDescription(), this);
            }
          });
          problems.add(pane);
        }
      }
      catch (BadLocationException e) {
        log.warn("Problem outside the text of {}", file, e);
      }
      problems.revalidate();
      problems.repaint();
    }

    @Override
    public Project getProject() {
      return project;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return file;
    }

    @Override
    public CaretModel getCaretModel() {
      return text::getCaretPosition;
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

    /**
     * Editor state is ignored here, as are property change listeners.
     */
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
      watch.stop();
    }
  }
}
