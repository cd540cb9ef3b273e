/*
 * Shows analysed components in a single-selection table, sortable and filterable, next to a
 * summary panel inside a splitter whose orientation follows the tool window's anchor. Analysis
 * events reach an inner listener through the project message bus, and it replays most of them on
 * the Swing thread, guarded by its own disposed flag. Per-component results are queued and applied
 * in batches by an alarm, with a flush when analysis finishes. Clicking a row, or calling
 * selectComponent, shows that component in the summary panel. The row filter is handed to toolbar
 * actions through uiDataSnapshot.
 */
package com.telralix.iq.idea.ui;

import com.google.common.collect.ImmutableSet;
import com.intellij.ide.IdeTooltip;
import com.intellij.ide.IdeTooltipManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.TableView;
import com.intellij.util.Alarm;
import com.telralix.iq.idea.components.AggregateComponent;
import com.telralix.iq.idea.components.Component;
import com.telralix.iq.idea.components.ComponentAnalysisListener;
import com.telralix.iq.idea.components.ComponentAnalyzer;
import com.telralix.iq.idea.util.I18nBundle;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NotNull;

public class ComponentsPanel extends SimpleToolWindowPanel implements Disposable {

  private ComponentsModel componentsModel;

  private TableView<AggregateComponent> componentsTable;

  private ComponentFilter componentFilter;

  private ComponentSummaryPanel componentSummaryPanel;

  /**
   * Reset to false on the Swing thread when a reachability check or an analysis starts, but set to
   * true directly on the thread that reports the finish; isReady also requires at least one row.
   */
  private boolean analysisFinished = false;

  public ComponentsPanel(final Project project) {
    // The panel starts as not vertical, so the toolbar and splitter built below use the
    // side-by-side layout until the first tool window state change sets myVertical from the
    // anchor.
    super(false, true);

    final ActionToolbar actionToolbar = ActionsHelper.createActionGroupToolbar("NexusIQ.Components.Toolbar", myVertical);
    // Toolbar actions take their data context from this panel, which is how FilterComponentsAction
    // gets the filter from uiDataSnapshot and this panel as the context component.
    actionToolbar.setTargetComponent(this);
    this.setToolbar(actionToolbar.getComponent());

    // This has to run before the scroll pane is built, because it creates componentsTable and
    // componentFilter.
    setupComponentsTable();

    componentSummaryPanel = new ComponentSummaryPanel(project, myVertical);
    Disposer.register(this, componentSummaryPanel);

    // components table
    JScrollPane componentsScrollPane = ScrollPaneFactory.createScrollPane(componentsTable,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

    // splitter
    final Splitter splitter = new Splitter(myVertical);
    splitter.setFirstComponent(componentsScrollPane);
    splitter.setSecondComponent(componentSummaryPanel.getComponent());
    // Gives the table a fifth of the splitter, and the summary panel the rest.
    splitter.setProportion(0.20f);
    splitter.setHonorComponentsMinimumSize(true);
    setContent(splitter);

    // Connecting with this panel as parent drops the subscription when the panel is disposed.
    project.getMessageBus().connect(this).subscribe(ToolWindowManagerListener.TOPIC, new ToolWindowManagerListener()
    {
      @Override
      public void stateChanged(@NotNull ToolWindowManager toolWindowManager)
      {
        // determine tool window anchor and update UI accordingly
        ToolWindow toolWindow = NexusIQToolWindowFactory.findWindow(project);
        if (toolWindow == null) {
          return;
        }

        ToolWindowAnchor toolWindowAnchor = toolWindow.getAnchor();
        // When docked left or right the window is narrow, so the table is stacked over the summary
        // and the toolbar runs horizontally; top or bottom docking puts them side by side with a
        // vertical toolbar.
        myVertical = toolWindowAnchor == ToolWindowAnchor.LEFT || toolWindowAnchor == ToolWindowAnchor.RIGHT;
        splitter.setOrientation(myVertical);
        actionToolbar.setOrientation(myVertical ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        // Setting the toolbar again makes the panel lay it out in its new orientation.
        setToolbar(actionToolbar.getComponent());
      }
    });

    // The listener also registers itself as a Disposer child of this panel, so its disposed flag
    // is set by the same disposal that clears the fields below.
    project.getMessageBus().connect(this).subscribe(ComponentAnalysisListener.TOPIC,
        new ComponentAnalysisListenerImpl(this));
  }

  @Override
  public void dispose()
  {
    // After this, the listener's disposed flag is what keeps queued callbacks away from these null
    // fields.
    componentsModel = null;
    componentsTable = null;
    componentFilter = null;
    componentSummaryPanel = null;
  }

  private void setupComponentsTable()
  {
    // components table
    componentsModel = new ComponentsModel();
    componentsTable = new TableView<>(componentsModel);
    componentsTable.getEmptyText().setText(I18nBundle.get("componentsTable.emptyText"));
    componentsTable.setShowGrid(false);
    componentsTable.setDragEnabled(false);
    // Column index 1 is assumed to be the threat column of ComponentsModel.
    componentsTable.getColumnModel().getColumn(1).setHeaderRenderer(
        new ThreatColumnHeaderRenderer());

    // selection model
    final ListSelectionModel selectionModel = componentsTable.getSelectionModel();
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // row sorter & filter
    @SuppressWarnings("unchecked")
    final TableRowSorter<ComponentsModel> sorter = (TableRowSorter<ComponentsModel>) componentsTable.getRowSorter();
    componentFilter = new ComponentFilter(sorter);
    sorter.setRowFilter(componentFilter);

    PopupHandler.installPopupMenu(componentsTable, "NexusIQ.Components.Context", "ComponentPanel");

    // mouse handler
    componentsTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent e)
      {
        // Only single left clicks update the summary, and only when a row ended up selected.
        if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
          Component component = componentsTable.getSelectedObject();
          if (component != null) {
            componentSummaryPanel.display(component);
          }
        }
      }
    });

    // mouse motion handler
    componentsTable.addMouseMotionListener(new MouseAdapter()
    {
      @Override
      public void mouseMoved(final MouseEvent e)
      {
        Point point = e.getPoint();
        int row = componentsTable.rowAtPoint(point);
        // rowAtPoint gives -1 in empty space below the last row; every move over a row shows a new
        // tooltip.
        if (row != -1) {
          Component component = componentsTable.getRow(row);
          assert component != null;
          showTooltip(component, point);
        }
      }
    });
  }

  public boolean hasJavaComponents() { return componentsModel.hasJavaComponents(); }

  public boolean hasJavaScriptComponents() { return componentsModel.hasJavaScriptComponents(); }

  private void showTooltip(Component component, Point point)
  {
    JComponent label = new ComponentTooltip(component);
    IdeTooltipManager.getInstance().show(new IdeTooltip(componentsTable, point, label), false);
  }

  @Override
  public void uiDataSnapshot(@NotNull DataSink sink) {
    super.uiDataSnapshot(sink);
    // The filter is null once the panel is disposed, so no filter is published then.
    if (componentFilter != null) {
      sink.set(ComponentFilter.KEY, componentFilter);
    }
  }

  public Optional<Component> locateComponent(String format, String name) {
    return componentsModel.locateComponent(format, name);
  }

  /**
   * setSelection takes table rows, so a plain Component is wrapped in a new AggregateComponent
   * first.
   */
  public void selectComponent(Component component) {
    AggregateComponent aggregateComponent = component instanceof AggregateComponent
        ? (AggregateComponent) component
        : new AggregateComponent(component);
    componentsTable.setSelection(ImmutableSet.of(aggregateComponent));
    componentSummaryPanel.display(aggregateComponent);
  }

  public boolean isReady()
  {
    // Also false when an analysis finished with zero rows.
    return analysisFinished && componentsModel.getRowCount() > 0;
  }

  /**
   * Turns analysis callbacks into table and summary updates. Each callback checks disposed before
   * it touches the panel's fields, which are null after the panel is disposed.
   */
  private class ComponentAnalysisListenerImpl implements ComponentAnalysisListener, Disposable
  {
    /**
     * Runs requests on the Swing thread and has this listener as its parent.
     */
    private final Alarm alarm;

    /**
     * Filled by analyzed on whatever thread reports results, and drained on the Swing thread,
     * hence a concurrent queue.
     */
    private final Queue<Component> updateQueue;

    /**
     * Drains the queue into the model until it is empty or the listener is disposed, then repaints
     * once for the whole batch.
     */
    private final Runnable applyUpdates;

    /**
     * Volatile because dispose writes it while queued Swing-thread tasks read it.
     */
    private volatile boolean disposed;

    public ComponentAnalysisListenerImpl(final Disposable parent)
    {
      alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);
      updateQueue = new ConcurrentLinkedQueue<>();
      applyUpdates = new Runnable()
      {
        @Override
        public void run()
        {
          while (!disposed) {
            Component component = updateQueue.poll();
            if (component == null) {
              break;
            }
            componentsModel.update(component);
          }
          if (!disposed) {
            componentsTable.repaint();
          }
        }
      };

      Disposer.register(parent, this);
    }

    @Override
    public void dispose()
    {
      disposed = true;
      // Drops results that no drain has applied yet.
      updateQueue.clear();
    }

    @Override
    public void iqReachabilityStarted()
    {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!disposed) {
          // Clears the previous run's rows before the new check starts.
          componentsModel.clear();
          componentSummaryPanel.iqConnectionCheck();
          analysisFinished = false;
        }
      });

    }

    @Override
    public void iqReachabilityCancelled()
    {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!disposed) {
          componentSummaryPanel.iqConnectionCancelled();
        }
      });
    }

    @Override
    public void iqReachabilityFailed(final String reason)
    {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!disposed) {
          componentSummaryPanel.iqConnectionFailed(reason);
        }
      });
    }

    @Override
    public void analysisStarted()
    {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!disposed) {
          componentSummaryPanel.reset();
          analysisFinished = false;
        }
      });
    }

    @Override
    public void discovered(final Collection<Component> components)
    {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!disposed) {
          componentsModel.addAll(components);
        }
      });
    }

    @Override
    public void analyzing(final Component component)
    {

    }

    @Override
    public void analyzed(final Component component)
    {
      // Each result restarts a 300 ms timer, so results arriving 10 ms apart are applied in one
      // drain 300 ms after the last one. With the non-modal state the drain also waits while a
      // modal dialog is open.
      updateQueue.add(component);
      alarm.cancelRequest(applyUpdates);
      alarm.addRequest(applyUpdates, 300, ModalityState.nonModal());
    }

    @Override
    public void analysisFinished(ComponentAnalyzer.Result result)
    {
      // Cancels the pending timer and flushes right away; the flag below is set on the calling
      // thread before that flush has run.
      alarm.cancelRequest(applyUpdates);
      ApplicationManager.getApplication().invokeLater(applyUpdates);
      analysisFinished = true;
    }

    @Override
    public void analysisCanceled()
    {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (!disposed) {
          // One Throwable is shared by every component still without a match or failure, and only
          // those rows are marked and refreshed. The cast relies on the model holding
          // AggregateComponent rows.
          Throwable throwable = new Throwable("Analysis canceled");
          for (Component component : componentsModel.getItems()) {
            if (component.getMatch() == null && component.getFailure() == null) {
              component.setFailure(throwable);
              int row = componentsModel.indexOf((AggregateComponent) component);
              componentsModel.fireTableRowsUpdated(row, row);
            }
          }
        }
      });
    }
  }
}
