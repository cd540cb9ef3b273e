// Stand-in for the IntelliJ platform's AnActionEvent: an action's invocation with its data context and presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public class AnActionEvent {
  private final DataContext dataContext;
  private final Presentation presentation;
  private final InputEvent inputEvent;

  /**
   * The place is dropped here, unlike the IntelliJ platform, where the event keeps it for
   * getPlace; createEvent also ignores its uiKind.
   */
  public AnActionEvent(DataContext dataContext, Presentation presentation, String place, InputEvent inputEvent) {
    this.dataContext = dataContext;
    this.presentation = presentation;
    this.inputEvent = inputEvent;
  }

  public static AnActionEvent createEvent(AnAction action, DataContext dataContext, Presentation presentation,
                                          String place, ActionUiKind uiKind, InputEvent inputEvent) {
    return new AnActionEvent(dataContext, presentation != null ? presentation : action.getTemplatePresentation().clone(),
        place, inputEvent);
  }

  public <T> T getData(DataKey<T> key) {
    return dataContext.getData(key);
  }

  public <T> T getRequiredData(DataKey<T> key) {
    T data = getData(key);
    if (data == null) {
      throw new IllegalStateException("No " + key + " in the data context");
    }
    return data;
  }

  public DataContext getDataContext() {
    return dataContext;
  }

  public Presentation getPresentation() {
    return presentation;
  }

  public Project getProject() {
    return getData(CommonDataKeys.PROJECT);
  }

  public InputEvent getInputEvent() {
    return inputEvent;
  }
}
