// Stand-in for the IntelliJ IDE's project window: menus (Settings, Project Structure, the plug-ins' actions, tool windows), an editor area, tool windows by anchor, a status bar with notifications and background tasks.
package com.intellij.openapi.wm.impl;

import com.intellij.ide.DataManager;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

public final class IdeFrameImpl extends JFrame {
  private final Project project;
  private final JLabel notification = new JLabel(" ");
  private final JLabel progressText = new JLabel();
  private final JProgressBar progress = new JProgressBar(0, 1000);
  private final JButton cancel = new JButton("Cancel");

  private IdeFrameImpl(Project project) {
    super(project.getName() + " - " + project.getBasePath());
    this.project = project;
    getRootPane().putClientProperty(DataManager.PROJECT_PROPERTY, project);
    setJMenuBar(menus());
    JComponent center = ((FileEditorManagerImpl) FileEditorManager.getInstance(project)).getComponent();
    // Every available tool window is built and shown as soon as the frame opens, as tabs per side
    // with TOP left out, while the IntelliJ IDE puts each one on a side stripe and opens it on its
    // own.
    for (ToolWindowAnchor anchor : new ToolWindowAnchor[]{ToolWindowAnchor.BOTTOM, ToolWindowAnchor.LEFT, ToolWindowAnchor.RIGHT}) {
      JComponent side = toolWindows(anchor);
      if (side != null) {
        JSplitPane split = anchor == ToolWindowAnchor.BOTTOM ? new JSplitPane(JSplitPane.VERTICAL_SPLIT, center, side)
            : anchor == ToolWindowAnchor.LEFT ? new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, side, center)
            : new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, center, side);
        split.setResizeWeight(anchor == ToolWindowAnchor.LEFT ? 0.25 : anchor == ToolWindowAnchor.BOTTOM ? 0.4 : 0.75);
        center = split;
      }
    }
    add(center, BorderLayout.CENTER);
    add(statusBar(), BorderLayout.SOUTH);
    project.getMessageBus().connect(project).subscribe(Notifications.TOPIC,
        n -> notification.setText(n.getType() + ": " + (n.getTitle().isEmpty() ? "" : n.getTitle() + " - ") + n.getContent()));
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        // Closing this window ends the whole process, while closing a project frame in the
        // IntelliJ IDE closes only that project.
        com.intellij.idea.Main.stopApplication();
        System.exit(0);
      }
    });
    setSize(1200, 800);
    setLocationRelativeTo(null);
  }

  /** Shows the project in a new window, its tool windows open. */
  public static IdeFrameImpl show(Project project) {
    IdeFrameImpl frame = new IdeFrameImpl(project);
    frame.setVisible(true);
    return frame;
  }

  private JComponent toolWindows(ToolWindowAnchor anchor) {
    JTabbedPane tabs = new JTabbedPane();
    for (ToolWindow toolWindow : ToolWindowManager.getInstance(project).getToolWindows()) {
      if (toolWindow.getAnchor() == anchor && toolWindow.isAvailable()) {
        tabs.addTab(toolWindow.getStripeTitle(), toolWindow.getIcon(), toolWindow.getComponent());
        toolWindow.show();
      }
    }
    return tabs.getTabCount() == 0 ? null : tabs;
  }

  private JMenuBar menus() {
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    file.add(item("Open File...", () -> {
      JFileChooser chooser = new JFileChooser(project.getBasePath());
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        FileEditorManager.getInstance(project).openFile(LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile()), true);
      }
    }));
    file.add(item("Settings...", () -> ShowSettingsUtil.getInstance().showSettingsDialog(project, null)));
    file.add(item("Project Structure...", () -> ShowSettingsUtil.getInstance().showProjectStructure(project, null)));
    file.addSeparator();
    file.add(item("Exit", this::dispose));
    bar.add(file);
    JMenu actions = new JMenu("Actions");
    ActionManager manager = ActionManager.getInstance();
    // Every registered action that is not a group is listed flat by id, while the IntelliJ main
    // menu is built from action groups.
    for (String id : manager.getActionIds()) {
      AnAction action = manager.getAction(id);
      if (!(action instanceof ActionGroup)) {
        actions.add(item(id + (action.getTemplateText() == null ? "" : " - " + action.getTemplateText()),
            () -> manager.tryToExecute(action, null, getRootPane(), "MainMenu", true)));
      }
    }
    bar.add(actions);
    JMenu view = new JMenu("View");
    for (ToolWindow toolWindow : ToolWindowManager.getInstance(project).getToolWindows()) {
      view.add(item(toolWindow.getStripeTitle(), toolWindow::show));
    }
    bar.add(view);
    return bar;
  }

  private static JMenuItem item(String text, Runnable run) {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(e -> run.run());
    return item;
  }

  private JComponent statusBar() {
    JPanel bar = new JPanel(new BorderLayout(8, 0));
    JPanel tasks = new JPanel();
    tasks.add(progressText);
    tasks.add(progress);
    tasks.add(cancel);
    bar.add(notification, BorderLayout.CENTER);
    bar.add(tasks, BorderLayout.EAST);
    Timer timer = new Timer(200, e -> updateProgress());
    timer.start();
    updateProgress();
    return bar;
  }

  private void updateProgress() {
    List<Map.Entry<Task, ProgressIndicatorBase>> running = ProgressManager.getInstance().getRunningTasks();
    boolean busy = !running.isEmpty();
    progressText.setVisible(busy);
    progress.setVisible(busy);
    cancel.setVisible(busy);
    if (busy) {
      // Only the first running task is shown, while the IntelliJ status bar can list all running
      // tasks.
      Map.Entry<Task, ProgressIndicatorBase> task = running.get(0);
      ProgressIndicatorBase indicator = task.getValue();
      progressText.setText(task.getKey().getTitle() + ": " + indicator.getText());
      progress.setIndeterminate(indicator.isIndeterminate());
      progress.setValue((int) (indicator.getFraction() * 1000));
      for (var listener : cancel.getActionListeners()) {
        cancel.removeActionListener(listener);
      }
      cancel.setEnabled(task.getKey().isCancellable());
      cancel.addActionListener(e -> indicator.cancel());
    }
  }
}
