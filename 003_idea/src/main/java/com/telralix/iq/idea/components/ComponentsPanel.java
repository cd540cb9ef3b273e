/*
 * Shows each discovered component in a sortable, filterable table with a summary pane beside it,
 * and keeps both in step with component analysis events from the project message bus. The
 * constructor builds the toolbar, the table and the splitter, then subscribes a listener that
 * clears the table when analysis starts, adds rows as components are discovered, and batches
 * per-component results into row refreshes. Selecting a row shows its summary. Double-clicking
 * publishes a details request. Moving the mouse over a row shows a tool-tip. The split and toolbar
 * orientation follow the tool window's anchor.
 */
package com.telralix.iq.idea.components;

import com.intellij.ide.IdeTooltip;
import com.intellij.ide.IdeTooltipManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ex.ToolWindowManagerAdapter;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.table.TableView;
import com.intellij.util.Alarm;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.JBSwingUtilities;
import com.intellij.util.ui.ListTableModel;
import com.telralix.iq.idea.NexusIQToolWindowFactory;
import com.telralix.iq.idea.util.ActionsHelper;
import com.telralix.iq.idea.util.I18nBundle;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table panel to display components which have had their components analyzed.
 *
 * @see ComponentsModel
 * 
 */
public class ComponentsPanel
    extends SimpleToolWindowPanel
    implements Disposable
{
  private static final Logger log = LoggerFactory.getLogger(ComponentsPanel.class);

  private final Project project;

  private ComponentsModel componentsModel;

  private TableView<AggregateComponent> componentsTable;

  private ComponentFilter componentFilter;

  private ComponentSummaryPanel componentSummaryPanel;

  /**
   * Starts with the split and toolbar laid out for a bottom or top anchor (myVertical false). The
   * anchor listener corrects them once the tool window exists.
   */
  public ComponentsPanel(final Project project) {
    super(false, true);
    this.project = project;

    // create toolbar
    final ActionToolbar toolbar = ActionsHelper.createActionGroupToolbar("NexusIQ.Components.Toolbar", myVertical);
    toolbar.setTargetComponent(this);
    setToolbar(toolbar.getComponent());

    // Must run before the splitter is built, because the splitter takes the scroll pane that wraps
    // the table created here.
    setupComponentsTable();

    componentSummaryPanel = new ComponentSummaryPanel(project);
    // Tying the summary panel to this panel's lifetime disposes it along with the panel.
    Disposer.register(this, componentSummaryPanel);

    JScrollPane componentsPane = ScrollPaneFactory.createScrollPane(componentsTable,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    final Splitter splitter = new Splitter(myVertical);
    splitter.setFirstComponent(componentsPane);
    splitter.setSecondComponent(componentSummaryPanel.getComponent());
    // Gives the table one third of the split and the summary two thirds.
    splitter.setProportion(0.33f);
    splitter.setHonorComponentsMinimumSize(true);
    setContent(splitter);

    // register for tool-window state updates to update the panel orientation
    ToolWindowManagerEx.getInstanceEx(project).addToolWindowManagerListener(new ToolWindowManagerAdapter()
    {
      @Override
      public void stateChanged() {
        ToolWindow toolWindow = NexusIQToolWindowFactory.findWindow(project);
        if (toolWindow == null) {
          return; // the toolWindow may not be available yet
        }

        ToolWindowAnchor anchor = toolWindow.getAnchor();
        // A side anchor makes the tool window tall and narrow, so the table and summary are
        // stacked instead of side by side. For example, a LEFT anchor sets myVertical true, which
        // stacks the splitter and lays the toolbar out horizontally.
        myVertical = anchor == ToolWindowAnchor.LEFT || anchor == ToolWindowAnchor.RIGHT;
        splitter.setOrientation(myVertical);
        toolbar.setOrientation(myVertical ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        // The toolbar component is set again so the panel lays it out for its new orientation.
        setToolbar(toolbar.getComponent());
      }
    }, this);

    // listen to component analysis events
    project.getMessageBus().connect(this).subscribe(ComponentAnalysisListener.TOPIC,
        new ComponentAnalysisListenerImpl(ComponentsPanel.this)
    );
  }

  @Override
  public void dispose() {
    // Dropping these references leaves the analysis listener's pending UI tasks with nothing to
    // work on, which is why each of those tasks checks its disposed flag first.
    componentsModel = null;
    componentsTable = null;
    componentFilter = null;
    componentSummaryPanel = null;
  }

  /**
   * Setup {@link #componentsTable}.
   */
  private void setupComponentsTable() {
    componentsModel = new ComponentsModel();
    componentsTable = new TableView<AggregateComponent>(componentsModel);
    componentsTable.getEmptyText().setText(I18nBundle.get("componentsTable.emptyText"));
    componentsTable.setShowGrid(false);
    componentsTable.setDragEnabled(false);
    // Column 1 is the threat column (index 0 is the component name), so only that header gets the
    // threat renderer.
    componentsTable.getColumnModel().getColumn(1).setHeaderRenderer(new ThreatColumnHeaderRenderer());

    ListSelectionModel selectionModel = componentsTable.getSelectionModel();
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionModel.addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        // Adjusting events are skipped so the summary is redrawn once per settled selection. A
        // cleared selection (null) leaves the last summary on screen.
        if (!e.getValueIsAdjusting()) {
          Component component = componentsTable.getSelectedObject();
          if (component != null) {
            componentSummaryPanel.display(component);
          }
        }
      }
    });

    // setup item filter
    TableRowSorter<ComponentsModel> sorter = (TableRowSorter<ComponentsModel>) componentsTable.getRowSorter();
    componentFilter = new ComponentFilter(sorter);
    sorter.setRowFilter(componentFilter);

    // setup table popup menu
    PopupHandler.installPopupHandler(componentsTable, "NexusIQ.Components.Context", ActionPlaces.UNKNOWN);

    // setup double-clicking to open component details
    componentsTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent event) {
        // if double clicked, then show component details
        if (event.getClickCount() == 2 && JBSwingUtilities.isLeftMouseButton(event)) {
          Component component = componentsTable.getSelectedObject();
          if (component != null) {
            // Published synchronously on the project bus, where DetailsPanel listens for
            // DetailsListener.TOPIC to open the component's page.
            project.getMessageBus().syncPublisher(DetailsListener.TOPIC).showComponentDetails(component);
          }
        }
      }
    });

    componentsTable.addMouseMotionListener(new MouseAdapter()
    {
      @Override
      public void mouseMoved(final MouseEvent event)
      {
        Point point = event.getPoint();
        int row = componentsTable.rowAtPoint(point);

        // rowAtPoint returns -1 when the pointer is below the last row or the table is empty, and
        // then no tool-tip is shown.
        if (row != -1)
        {
          Component component = componentsTable.getRow(row);
          assert component != null;
          showTooltip(component, point);
        }
      }
    });
  }

  /**
   * Table model to track component aggregates.
   */
  private static class ComponentsModel
      extends ListTableModel<AggregateComponent>
  {
    private final Map<Component, AggregateComponent> aggregates = new HashMap<>();

    public ComponentsModel() {
      // The 1 and ASCENDING arguments make the threat column the initial sort key, in ascending
      // order.
      super(
          new ColumnInfo[] {
              new ComponentColumnInfo(),
              new ThreatColumnInfo()
          },
          new ArrayList<AggregateComponent>(),
          1, SortOrder.ASCENDING
      );
    }

    public void clear() {
      this.aggregates.clear();
      // The map and the rows are reset together, so a component discovered again after a clear
      // gets a new row instead of being skipped as a duplicate.
      setItems(new ArrayList<>());
    }

    public void addAll(final Collection<Component> components) {
      List<AggregateComponent> bulkAdd = new ArrayList<>();
      // Components already in the map, or repeated within this batch, are skipped, so each adds at
      // most one row. The new rows are appended in a single addRows call.
      for (Component component : components) {
        AggregateComponent aggregate = aggregates.get(component);
        if (aggregate == null) {
          aggregate = new AggregateComponent(component);
          aggregates.put(component, aggregate);
          bulkAdd.add(aggregate);
        }
      }

      addRows(bulkAdd);
    }

    public void update(final Component component) {
      AggregateComponent aggregate = aggregates.get(component);
      // Results for components that were never discovered, or were dropped by clear, are ignored.
      if (aggregate != null) {
        boolean changed = aggregate.update(component);
        // Only a change reported by the aggregate repaints the row, and only that one row is
        // refreshed.
        if (changed) {
          int row = indexOf(aggregate);
          fireTableRowsUpdated(row, row);
        }
      }
    }
  }

  /**
   * Column info for {@link Component#getDisplayName()}.
   */
  private static class ComponentColumnInfo
      extends ColumnInfo<Component, String>
  {
    public ComponentColumnInfo() {
      super(I18nBundle.get("componentColumn.title"));
    }

    @Nullable
    @Override
    public String getTooltipText() {
      return I18nBundle.get("componentColumn.tooltip");
    }

    @Nullable
    @Override
    public String valueOf(final Component component) {
      return component.getDisplayName();
    }

    @Nullable
    @Override
    public Comparator<Component> getComparator() {
      return ComponentComparators.DISPLAY_NAME;
    }

    @Override
    @Nullable
    public TableCellRenderer getRenderer(final Component component) {
      return new ComponentCellRenderer(component);
    }
  }

  /**
   * Column info for {@link Component#getThreatLevel()}.
   */
  private static class ThreatColumnInfo
      extends ColumnInfo<Component, ThreatLevel>
  {
    public ThreatColumnInfo() {
      super(I18nBundle.get("threatColumn.title"));
    }

    @Nullable
    @Override
    public String getTooltipText() {
      return I18nBundle.get("threatColumn.tooltip");
    }

    @Override
    public int getWidth(final JTable table) {
      // Fixed width in pixels, just wide enough for the threat indicator.
      return 35;
    }

    @Nullable
    @Override
    public ThreatLevel valueOf(final Component component) {
      return component.getThreatLevel();
    }

    @Nullable
    @Override
    public Comparator<Component> getComparator() {
      return ComponentComparators.THREAT;
    }

    @Override
    @Nullable
    public TableCellRenderer getRenderer(final Component component) {
      return new ThreatCellRenderer(component);
    }
  }

  // shows the component tool-tip via the tool-tip manager at the given table point
  private void showTooltip(final Component component, final Point point) {
    // A new tool-tip component is built on every mouse move over a row.
    JComponent tip = new ComponentTooltip(component);
    IdeTooltipManager.getInstance().show(
        new IdeTooltip(componentsTable, point, tip),
        false
    );
  }

  @Override
  @Nullable
  public Object getData(@NonNls final String dataId) {
    // Lets toolbar and popup actions fetch the table's filter under ComponentFilter.KEY. Every
    // other key goes to the panel's default lookup.
    if (ComponentFilter.KEY.is(dataId)) {
      return componentFilter;
    }
    return super.getData(dataId);
  }

  /**
   * {@link ComponentAnalysisListener} implementation.
   */
  private class ComponentAnalysisListenerImpl
      implements ComponentAnalysisListener, Disposable
  {
    /**
     * Passing this as the alarm's parent disposes the alarm with the listener, which drops its
     * pending requests.
     */
    private final Alarm alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);

    private final Queue<Component> updateQueue = new ConcurrentLinkedQueue<>();

    private final Runnable applyUpdates = new Runnable()
    {
      @Override
      public void run() {
        // Drains every queued result in one pass, stopping at once if the listener is disposed
        // partway through.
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

    /**
     * Volatile because dispose and the posted UI tasks may run on different threads.
     */
    private volatile boolean disposed;

    public ComponentAnalysisListenerImpl(Disposable parent) {
      // Registering as a child of the panel disposes this listener together with the panel.
      Disposer.register(parent, this);
    }

    @Override
    public void dispose() {
      disposed = true;
      // Clearing the queue lets results that were never applied be garbage-collected.
      updateQueue.clear();
    }

    @Override
    public void analysisStarted() {
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (!disposed) {
            componentsModel.clear();
            componentSummaryPanel.reset();
          }
        }
      });
    }

    @Override
    public void discovered(final Collection<Component> components) {
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (!disposed) {
            componentsModel.addAll(components);
          }
        }
      });
    }

    @Override
    public void analyzing(final Component component) {
      // no-op
    }

    @Override
    public void analyzed(final Component component) {
      // queue updates and use an alarm to rate-limit table row updates
      updateQueue.add(component);
      // Each result pushes the pending flush back by 300 ms, so the table refreshes only after a
      // 300 ms pause. For example, results at 0, 100 and 200 ms lead to one flush at about 500 ms
      // that applies all three.
      alarm.cancelRequest(applyUpdates);
      alarm.addRequest(applyUpdates, 300, ModalityState.NON_MODAL);
    }

    @Override
    public void analysisFinished(final ComponentAnalyzer.Result result) {
      // Skips the rest of the delay and flushes the remaining queued results as soon as the UI
      // thread is free.
      alarm.cancelRequest(applyUpdates);
      ApplicationManager.getApplication().invokeLater(applyUpdates);
    }

    @Override
    public void analysisCanceled() {
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (!disposed) {
            // One Throwable is shared by every component still pending, meaning any component that
            // has neither a match nor a failure.
            Throwable failure = new Throwable("Analysis canceled");
            for (Component component : componentsModel.getItems()) {
              if (component.getMatch() == null && component.getFailure() == null) {
                component.setFailure(failure);
              }
            }
          }
        }
      });
    }
  }
}
