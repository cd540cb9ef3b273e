/*
 * Base class for migration actions on the currently selected component. It tracks whether a
 * component analysis is running by subscribing to the analysis topic. validPreconditions combines
 * that flag with the selection to decide whether a migration may proceed, and it sends a user
 * notification on each refusal. extractComponents turns the selection into a list and expands an
 * aggregate into its members. dispose drops the project reference, so the instance helpers need a
 * provider that has not been disposed.
 */
package com.telralix.iq.idea.components;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.NotificationHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseMigrationProvider implements Disposable {
  private static final Logger log = LoggerFactory.getLogger(BaseMigrationProvider.class);

  protected Project project;
  /**
   * Set and cleared only by the analysis listener below; it is true from analysisStarted until
   * analysisFinished or analysisCanceled.
   */
  protected boolean isComponentAnalysisInProgress = false;
  protected boolean dirty = false;

  public BaseMigrationProvider(final Project project) {
    this.project = project;
    // This runs inside the constructor, so a subclass's own field initializers have not yet run
    // when its override is called.
    connectToMessageBus(this);
    // The connection is bound to this provider, so the subscription ends when the provider is
    // disposed.
    project.getMessageBus().connect(this).subscribe(ComponentAnalysisListener.TOPIC, new ComponentAnalysisListenerImpl(this));
  }

  protected abstract void connectToMessageBus(BaseMigrationProvider provider);

  private class ComponentAnalysisListenerImpl implements ComponentAnalysisListener, Disposable {
    ComponentAnalysisListenerImpl(final Disposable parent) {
      Disposer.register(parent, this);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void analysisStarted() {
      isComponentAnalysisInProgress = true;
    }

    @Override
    public void discovered(final Collection<Component> components) {
    }

    @Override
    public void analyzing(final Component component) {
    }

    @Override
    public void analyzed(final Component component) {
    }

    @Override
    public void analysisFinished(final ComponentAnalyzer.Result result) {
      isComponentAnalysisInProgress = false;
    }

    @Override
    public void analysisCanceled() {
      isComponentAnalysisInProgress = false;
    }
  }

  /**
   * Checks run in order: no analysis running, a component selected, a non-empty list, and every
   * entry an instance of clazz. The first failing check sends its notification and returns false.
   * A wrong type uses migrationProviderCode as the message key, filled with the display name of
   * the first offending component.
   */
  protected boolean validPreconditions(final List<Component> componentList, final Class<? extends Component> clazz, final String migrationProviderCode) {
    if (isComponentAnalysisInProgress) {
      sendNotification(NotificationType.ERROR, I18nBundle.get("migration.component.analysis.inProgress"));
      return false;
    }

    Optional<Component> optionalComponent = SelectedComponentProvider.getInstance(project).getComponent();
    if (!optionalComponent.isPresent()) {
      sendNotification(NotificationType.ERROR, I18nBundle.get("migration.component.notSelected"));
      return false;
    }

    if (componentList.isEmpty()) {
      sendNotification(NotificationType.ERROR, I18nBundle.get("migration.component.notSelected"));
      return false;
    }

    optionalComponent = componentList.stream()
            .filter(c -> !clazz.isInstance(c)).findFirst();
    if (optionalComponent.isPresent()) {
      sendNotification(NotificationType.WARNING,
              I18nBundle.get(migrationProviderCode, optionalComponent.get().getDisplayName()));
      return false;
    }

    return true;
  }

  protected void sendNotification(final NotificationType notificationType, final String message) {
    log.info(message);
    NotificationHelper.notifyDefault(I18nBundle.get("migration.notification.title"), message, notificationType, project);
  }

  /**
   * Returns an empty list when nothing is selected. An aggregate yields its members in its
   * identity set's iteration order, and any other component yields a one-element list.
   */
  protected static List<Component> extractComponents(final Project project) {
    Optional<Component> optionalComponent = SelectedComponentProvider.getInstance(project).getComponent();
    if (!optionalComponent.isPresent()) {
      return Collections.emptyList();
    }

    Component component = optionalComponent.get();
    List<Component> componentList = new LinkedList<>();
    if (component instanceof AggregateComponent) {
      componentList.addAll(((AggregateComponent) component).getMembers());
    }
    else {
      componentList.add(component);
    }

    return componentList;
  }

  @Override
  public void dispose() {
    project = null;
  }
}
