/*
 * Project service that runs one component analysis at a time as a background task and reports the
 * outcome. analyze returns at once while a task is stored. The task builds an IQ client, runs
 * ComponentAnalyzer, notifies success or cancellation, and clears itself in finally so the next
 * call can start. The service also keeps a counter for every UserInteraction, created at
 * construction. On dispose it sends the counters as telemetry when any of them is above zero.
 */
package com.telralix.iq.idea.components;

import com.intellij.notification.NotificationType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.telralix.iq.idea.client.IqClient;
import com.telralix.iq.idea.client.IqClientFactory;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.NotificationHelper;
import com.telralix.iq.idea.util.UserInteraction;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles {@link ComponentAnalyzer} invocation throttling and background execution.
 *
 */
@Service(Service.Level.PROJECT)
public final class ComponentAnalysisManager
    implements Disposable
{
  private static final Logger log = LoggerFactory.getLogger(ComponentAnalysisManager.class);

  private Project project;

  /**
   * Non-null from analyze until the background run finishes; isRunning reports exactly this.
   */
  private Task task;

  /**
   * Every key is present from construction, which shouldSendUiTelemetry relies on when it reads
   * values without a null check.
   */
  private final Map<UserInteraction, AtomicInteger> userInteractionCountMap = new HashMap<>();

  public ComponentAnalysisManager(final Project project) {
    this.project = project;
    resetUserInteractionCounts();
  }

  public static ComponentAnalysisManager getInstance(final Project project) {
    return project.getService(ComponentAnalysisManager.class);
  }

  public Map<UserInteraction, AtomicInteger> getUserInteractionCountMap() {
    return userInteractionCountMap;
  }

  /**
   * A call made while a task is stored is ignored rather than queued, so a request during a run is
   * lost.
   */
  public void analyze() {
    if (task != null) {
      log.trace("Task already running");
      return;
    }

    task = new Task.Backgroundable(project, I18nBundle.get("analyzeComponents.task.title")) {
      @Override
      public void run(final @NotNull ProgressIndicator progress) {
        progress.pushState();
        try {
          ComponentAnalyzer.Result result =
              new ComponentAnalyzer(project, IqClientFactory.getInstance().create()).analyze(progress);
          // A cancelled connection is reported like a user cancellation, not as a result.
          if (result.connectionCancelled) {
            notifyCancelled();
          }
          else {
            notifySuccess(result);
          }
        }
        catch (ProcessCanceledException | NoSuchAlgorithmException ignored) {
          // A NoSuchAlgorithmException from building the client is treated as a cancellation too.
          // Other exceptions propagate, but finally still clears the task.
          notifyCancelled();
        }
        finally {
          task = null;
          progress.popState();
        }
      }

      private void notifySuccess(final ComponentAnalyzer.Result result) {
        NotificationHelper.notifyAnalysis(I18nBundle.get("analyzeComponents.completedNote.content", result.total,
            result.distinct, result.errors), NotificationType.INFORMATION, project);
      }

      private void notifyCancelled() {
        log.info("Analysis canceled");
        NotificationHelper
            .notifyAnalysis(I18nBundle.get("analyzeComponents.canceledNote.content"), NotificationType.WARNING, project);

        // Notify listeners that the analysis has been cancelled
        if (project != null && !project.isDisposed()) {
          // Listeners hear of the cancellation only while the project is still live; the success
          // path publishes nothing here.
          project.getMessageBus().syncPublisher(ComponentAnalysisListener.TOPIC).analysisCanceled();
        }
      }
    };

    ProgressManager.getInstance().run(task);
  }

  public boolean isRunning() {
    return task != null;
  }

  /**
   * Telemetry is sent only if some counter is above zero. Try-with-resources closes the client,
   * and failures to send or close are only logged.
   */
  @Override
  public void dispose() {
    if (shouldSendUiTelemetry()) {
      try (IqClient iqClient = IqClientFactory.getInstance().create()) {
        iqClient.sendUserInteractionTelemetry(userInteractionCountMap);
      }
      catch (NoSuchAlgorithmException | IOException e) {
        log.warn("Failed to send user interaction telemetry: {}", e.getMessage());
      }
    }
    project = null;
    task = null;
  }

  private boolean shouldSendUiTelemetry() {
    for (UserInteraction value : UserInteraction.values()) {
      if (userInteractionCountMap.get(value).intValue() > 0) {
        return true;
      }
    }
    return false;
  }

  private void resetUserInteractionCounts() {
    for (UserInteraction value : UserInteraction.values()) {
      userInteractionCountMap.put(value, new AtomicInteger(0));
    }
  }
}
