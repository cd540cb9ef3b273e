// Stand-in for the IntelliJ platform's ContentManager: the tabs of a tool window, shown as a tabbed pane.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ContentManager implements Disposable {
  private final List<Content> contents = new ArrayList<>();
  private final JPanel component = new JPanel(new BorderLayout());
  private final JTabbedPane tabs = new JTabbedPane();
  private Content selected;

  public ContentManager(Disposable parent) {
    Disposer.register(parent, this);
    tabs.addChangeListener(e -> {
      int index = tabs.getSelectedIndex();
      selected = index >= 0 && index < contents.size() ? contents.get(index) : selected;
    });
  }

  public ContentFactory getFactory() {
    return ContentFactory.getInstance();
  }

  public JComponent getComponent() {
    return component;
  }

  public void addContent(Content content) {
    contents.add(content);
    content.setManager(this);
    Disposer.register(this, content);
    if (selected == null) {
      selected = content;
    }
    refresh();
  }

  public boolean removeContent(Content content, boolean dispose) {
    if (!contents.remove(content)) {
      return false;
    }
    if (selected == content) {
      selected = contents.isEmpty() ? null : contents.get(0);
    }
    refresh();
    if (dispose) {
      Disposer.dispose(content);
    }
    return true;
  }

  public boolean removeAllContents(boolean dispose) {
    for (Content content : new ArrayList<>(contents)) {
      removeContent(content, dispose);
    }
    return true;
  }

  public Content getContent(int index) {
    return index >= 0 && index < contents.size() ? contents.get(index) : null;
  }

  public Content getContent(JComponent component) {
    for (Content content : contents) {
      if (content.getComponent() == component) {
        return content;
      }
    }
    return null;
  }

  public int getContentCount() {
    return contents.size();
  }

  /**
   * The requestFocus argument is ignored here, whereas the platform manager also moves keyboard
   * focus to the content when it is true.
   */
  public void setSelectedContent(Content content, boolean requestFocus) {
    if (contents.contains(content)) {
      selected = content;
      refresh();
    }
  }

  /** Shows one content plainly, several as tabs. */
  void refresh() {
    component.removeAll();
    tabs.removeAll();
    if (contents.size() == 1) {
      component.add(contents.get(0).getComponent(), BorderLayout.CENTER);
    }
    else if (contents.size() > 1) {
      for (Content content : contents) {
        tabs.addTab(content.getDisplayName(), content.getComponent());
      }
      tabs.setSelectedIndex(contents.indexOf(selected));
      component.add(tabs, BorderLayout.CENTER);
    }
    component.revalidate();
    component.repaint();
  }

  @Override
  public void dispose() {
    contents.clear();
  }
}
