// Stand-in for the IntelliJ platform's DataManager: the data context of a component, gathered from it and its parents.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class DataManager {
  /** Client property of a window's root pane naming the project the window shows. */
  public static final String PROJECT_PROPERTY = "project";

  private static final DataManager INSTANCE = new DataManager();

  public static DataManager getInstance() {
    return INSTANCE;
  }

  public DataContext getDataContext(Component component) {
    Map<String, Object> snapshot = new HashMap<>();
    List<DataProvider> providers = new ArrayList<>();
    for (Component c = component; c != null; c = c.getParent()) {
      if (c instanceof UiDataProvider) {
        ((UiDataProvider) c).uiDataSnapshot(new DataSink() {
          @Override
          public <T> void set(DataKey<T> key, T data) {
            if (data != null) {
              snapshot.putIfAbsent(key.getName(), data);
            }
          }
        });
      }
      if (c instanceof DataProvider) {
        providers.add((DataProvider) c);
      }
    }
    return dataId -> {
      Object data = snapshot.get(dataId);
      for (int i = 0; data == null && i < providers.size(); i++) {
        data = providers.get(i).getData(dataId);
      }
      if (data == null && PlatformDataKeys.CONTEXT_COMPONENT.is(dataId)) {
        data = component;
      }
      if (data == null && CommonDataKeys.PROJECT.is(dataId)) {
        data = projectOf(component);
      }
      return data;
    };
  }

  private static Project projectOf(Component component) {
    JComponent root = component == null ? null : SwingUtilities.getRootPane(component);
    Object project = root == null ? null : root.getClientProperty(PROJECT_PROPERTY);
    if (project instanceof Project) {
      return (Project) project;
    }
    // Falling back to the one open project is this stub's own rule; the platform takes the project
    // from the component's data.
    Project[] open = ProjectManager.getInstance().getOpenProjects();
    return open.length == 1 ? open[0] : null;
  }

  public Promise<DataContext> getDataContextFromFocusAsync() {
    AsyncPromise<DataContext> promise = new AsyncPromise<>();
    SwingUtilities.invokeLater(() -> promise.setResult(
        getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner())));
    return promise;
  }
}
