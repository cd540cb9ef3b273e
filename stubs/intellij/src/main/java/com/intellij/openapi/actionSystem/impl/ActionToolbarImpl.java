// Stand-in for the IntelliJ platform's action toolbar: one button (or the action's own component) per action of a group, updated twice a second while shown.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.util.IconLoader;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String place;
  private final ActionGroup group;
  private JComponent target;
  private String shown = "";
  private final Map<AnAction, JComponent> customComponents = new HashMap<>();

  public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
    this.place = place;
    this.group = group;
    setOrientation(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
    Timer timer = new Timer(500, e -> {
      if (isShowing()) {
        updateActionsImmediately();
      }
    });
    timer.start();
    updateActionsImmediately();
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void setOrientation(int orientation) {
    setLayout(new BoxLayout(this, orientation == SwingConstants.HORIZONTAL ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    revalidate();
  }

  @Override
  public void setTargetComponent(JComponent component) {
    this.target = component;
  }

  DataContext dataContext() {
    return DataManager.getInstance().getDataContext(target != null ? target : this);
  }

  /** Rebuilds the buttons from the group's children and their updated presentations. */
  @Override
  public void updateActionsImmediately() {
    DataContext context = dataContext();
    StringBuilder state = new StringBuilder();
    java.util.List<Runnable> build = new java.util.ArrayList<>();
    for (AnAction action : group.getChildren(AnActionEvent.createEvent(group, context, null, place, ActionUiKind.TOOLBAR, null))) {
      if (action instanceof Separator) {
        build.add(() -> add(new JSeparator(getLayout() instanceof BoxLayout && ((BoxLayout) getLayout()).getAxis() == BoxLayout.X_AXIS
            ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL)));
        continue;
      }
      AnActionEvent event = AnActionEvent.createEvent(action, context, null, place, ActionUiKind.TOOLBAR, null);
      // Update runs here on the calling thread, normally the Swing thread, whatever
      // getActionUpdateThread says, whereas the IntelliJ platform runs the updates of BGT actions
      // on a background thread.
      action.update(event);
      Presentation presentation = event.getPresentation();
      if (!presentation.isVisible()) {
        continue;
      }
      state.append(System.identityHashCode(action)).append(presentation.isEnabled()).append(presentation.getText())
          .append(System.identityHashCode(presentation.getIcon())).append(';');
      // A custom component is created once per action, with the first update's presentation, and
      // reused; later presentations never reach it, whereas the IntelliJ platform calls
      // updateCustomActionComponent on each update.
      build.add(() -> add(action instanceof CustomComponentAction ? customComponents.computeIfAbsent(action,
          a -> ((CustomComponentAction) a).createCustomComponent(presentation, place)) : button(action, presentation)));
    }
    if (!state.toString().equals(shown)) {
      shown = state.toString();
      removeAll();
      build.forEach(Runnable::run);
      revalidate();
      repaint();
    }
  }

  private JButton button(AnAction action, Presentation presentation) {
    boolean blank = presentation.getIcon() == null || IconLoader.isPlaceholder(presentation.getIcon());
    JButton button = blank ? new JButton(presentation.getText()) : new JButton(presentation.getIcon());
    button.setToolTipText(presentation.getText());
    button.setEnabled(presentation.isEnabled());
    button.setFocusable(false);
    button.addActionListener(e -> {
      if (action instanceof ActionGroup && ((ActionGroup) action).isPopup()) {
        JPopupMenu menu = new JPopupMenu();
        ActionManager.getInstance().fillMenu(menu, (ActionGroup) action, dataContext(), place);
        menu.show(button, 0, button.getHeight());
      }
      else {
        MouseEvent click = new MouseEvent(button, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 1, false);
        ActionManager.getInstance().performAction(action, dataContext(), place, click);
        updateActionsImmediately();
      }
    });
    return button;
  }
}
