/*
 * Shows the components an analysis finds in a sortable, filterable two-column table beside a
 * summary panel, with a splitter whose orientation follows the tool window's anchor. Analysis
 * events arrive over the project message bus at ComponentAnalysisListenerImpl. It clears the table
 * when a run starts, adds discovered components on the Swing thread, and queues analyzed
 * components for a 300 ms alarm to drain into the model. The model keeps one AggregateComponent
 * per distinct Component, so a component discovered twice adds no second row. A click shows the
 * summary, a double click publishes a details request, hovering shows a tooltip, and getData hands
 * the row filter to toolbar actions.
 */
package com.telralix.iq.idea.components;

import com.intellij.ide.IdeTooltip;
import com.intellij.ide.IdeTooltipManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionToolbar;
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
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.telralix.iq.idea.NexusIQToolWindowFactory;
import com.telralix.iq.idea.components.node.NodeComponent;
import com.telralix.iq.idea.ui.ActionsHelper;
import com.telralix.iq.idea.ui.ThreatColumnHeaderRenderer;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A components panel that contains a list of components.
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

  public ComponentsPanel(final Project project) {
    // Starts with myVertical false; the tool-window listener below recomputes it from the anchor
    // and flips the splitter and toolbar.
    super(false, true);

    this.project = project;

    // setup actions
    ActionToolbar toolbar = ActionsHelper.createActionGroupToolbar("NexusIQ.Components.Toolbar", myVertical);
    // Makes this panel the toolbar's data context, so an action such as FilterComponentsAction can
    // reach the ComponentFilter through getData and can cast CONTEXT_COMPONENT to this class.
    toolbar.setTargetComponent(this);
    setToolbar(toolbar.getComponent());

    // setup the components table
    setupComponentsTable();

    // setup the component details panel
    componentSummaryPanel = new ComponentSummaryPanel(project);
    // Ties the summary panel's lifetime to this panel, so both are disposed together.
    Disposer.register(this, componentSummaryPanel);

    // layout components with a splitter
    JScrollPane componentsPane = ScrollPaneFactory.createScrollPane(componentsTable,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    Splitter splitter = new Splitter(myVertical);
    splitter.setFirstComponent(componentsPane);
    splitter.setSecondComponent(componentSummaryPanel.getComponent());
    // Gives the table a third of the space and the summary panel the rest.
    splitter.setProportion(0.33F);
    splitter.setHonorComponentsMinimumSize(true);

    setContent(splitter);

    // watch for IDEA tool-window state changes
    project.getMessageBus()
            .connect(this)
            .subscribe(ToolWindowManagerListener.TOPIC, new ToolWindowManagerListener()
            {
              @Override
              public void stateChanged(@NotNull final ToolWindowManager toolWindowManager) {
                ToolWindow toolWindow = NexusIQToolWindowFactory.findWindow(project);
                // ignore events when our window can't be found
                if (toolWindow == null) {
                  return;
                }

                // pay attention to window anchor to choose when to switch orientation
                ToolWindowAnchor anchor = toolWindow.getAnchor();
                // A left or right anchor gives a vertical splitter (table above summary); a top or
                // bottom anchor places them side by side.
                myVertical = (anchor == ToolWindowAnchor.LEFT || anchor == ToolWindowAnchor.RIGHT);

                splitter.setOrientation(myVertical);

                // flip the toolbar
                toolbar.setOrientation(myVertical ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
                // The toolbar is set again so the panel lays it out for the new orientation.
                setToolbar(toolbar.getComponent());
              }
            });

    // watch for component analysis events
    project.getMessageBus()
            .connect(this)
            .subscribe(ComponentAnalysisListener.TOPIC, new ComponentAnalysisListenerImpl(this));
  }

  /**
   * Nulls the panel's references; the analysis listener's runnables check their own disposed flag
   * before touching these fields.
   */
  public void dispose() {
    componentsModel = null;
    componentsTable = null;
    componentFilter = null;
    componentSummaryPanel = null;
  }

  private void setupComponentsTable() {
    componentsModel = new ComponentsModel();
    componentsTable = new TableView<>(componentsModel);

    componentsTable.getEmptyText().setText(I18nBundle.get("componentsTable.emptyText"));
    componentsTable.setShowGrid(false);
    componentsTable.setDragEnabled(false);

    // Column 1 is the threat column, matching the column order given in ComponentsModel.
    componentsTable.getColumnModel().getColumn(1).setHeaderRenderer(new ThreatColumnHeaderRenderer());

    ListSelectionModel rowSel = componentsTable.getSelectionModel();
    // Single selection lets getSelectedObject identify exactly one component for the summary and
    // details views.
    rowSel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // install filter on the table's row sorter
    TableRowSorter<ComponentsModel> sorter = (TableRowSorter<ComponentsModel>) componentsTable.getRowSorter();
    componentFilter = new ComponentFilter(sorter);
    sorter.setRowFilter(componentFilter);

    // setup context menu
    PopupHandler.installPopupHandler(componentsTable, "NexusIQ.Components.Context", "unknown");

    // watch for single/double clicks
    componentsTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent event) {
        // Swing reports a double click first as a click with count 1, so the summary is shown
        // before the details request is published.
        if (event.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(event)) {
          Component component = componentsTable.getSelectedObject();
          if (component != null) {
            componentSummaryPanel.display(component);
          }
        }
        else if (event.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(event)) {
          Component component = componentsTable.getSelectedObject();
          if (component != null) {
            // Details are requested through the message bus, so this panel needs no reference to
            // whichever view handles them.
            project.getMessageBus().syncPublisher(DetailsListener.TOPIC).showComponentDetails(component);
          }
        }
      }
    });

    // watch for mouse-hover tips
    componentsTable.addMouseMotionListener(new MouseAdapter()
    {
      @Override
      public void mouseMoved(final MouseEvent event) {
        Point point = event.getPoint();
        int rowIndex = componentsTable.rowAtPoint(point);
        // rowAtPoint gives -1 over empty space below the last row; no tooltip is shown there. Each
        // move over a row builds and shows a new tooltip.
        if (rowIndex != -1) {
          Component component = componentsTable.getRow(rowIndex);
          assert component != null;
          showTooltip(component, point);
        }
      }
    });
  }

  public boolean hasJavaComponents() {
    return componentsModel.hasJavaComponents();
  }

  public boolean hasJavaScriptComponents() {
    return componentsModel.hasJavaScriptComponents();
  }

  /**
   * Table model whose rows are AggregateComponents, with the aggregates map keeping one row per
   * distinct Component.
   */
  private static class ComponentsModel
      extends ListTableModel<AggregateComponent>
  {
    /**
     * All the components known by the model mapped to their aggregates.
     */
    private final Map<Component, AggregateComponent> aggregates = new HashMap<>();

    /**
     * Sorts by column 1, the threat column, in ascending order until the user picks another
     * column.
     */
    public ComponentsModel() {
      super(
              new ColumnInfo[]{
                      new ComponentColumnInfo(),
                      new ThreatColumnInfo(),
              },
              new ArrayList<>(),
              1,
              SortOrder.ASCENDING);
    }

    /**
     * Clears the map together with the rows so that a later addAll is not skipped by stale
     * aggregates.
     */
    public void clear() {
      aggregates.clear();
      setItems(new ArrayList<>());
    }

    /**
     * Components already in the map are skipped, including repeats within one call. For example,
     * [a, b, a] on an empty model adds two rows, and a later call with [b, c] adds only c. The new
     * rows are added in one addRows call.
     */
    public void addAll(final Collection<Component> components) {
      List<AggregateComponent> bulkAdd = new ArrayList<>();

      components.forEach(component -> {
        // lookup existing aggregate
        AggregateComponent aggregate = aggregates.get(component);
        if (aggregate == null) {
          // add new aggregates to the bulk
          aggregate = new AggregateComponent(component);
          aggregates.put(component, aggregate);
          bulkAdd.add(aggregate);
        }
      });

      addRows(bulkAdd);
    }

    /**
     * Components with no aggregate are ignored. A row is repainted only when the aggregate reports
     * a change; the row is found by its position in the model's item list.
     */
    public void update(final Component component) {
      AggregateComponent aggregate = aggregates.get(component);
      if (aggregate != null) {
        boolean changed = aggregate.update(component);

        if (changed) {
          int row = indexOf(aggregate);

          fireTableRowsUpdated(row, row);
        }
      }
    }

    /**
     * A component with a library entry counts as Java. FilterComponentsAction uses this to decide
     * whether to show the Java scope toggles.
     */
    public boolean hasJavaComponents() {
      return aggregates
                      .keySet()
                      .stream()
                      .anyMatch(Component::hasLibraryEntry);
    }

    /**
     * Node components count as JavaScript; this decides whether the Node scope toggles appear.
     */
    public boolean hasJavaScriptComponents() {
      return aggregates
                      .keySet()
                      .stream()
                      .anyMatch(c -> c instanceof NodeComponent);
    }
  }

  private static class ComponentColumnInfo
      extends ColumnInfo<Component, String>
  {
    public ComponentColumnInfo() {
      super(I18nBundle.get("componentColumn.title"));
    }

    @Override
    public String getTooltipText() {
      return I18nBundle.get("componentColumn.tooltip");
    }

    @Override
    public String valueOf(final Component component) {
      return component.getDisplayName();
    }

    @Override
    public Comparator<Component> getComparator() {
      return ComponentComparators.DISPLAY_NAME;
    }

    @Override
    public TableCellRenderer getRenderer(final Component component) {
      // Creates a renderer for each cell, bound to that row's component.
      return new ComponentCellRenderer(component);
    }
  }

  private static class ThreatColumnInfo
      extends ColumnInfo<Component, ThreatLevel>
  {
    public ThreatColumnInfo() {
      super(I18nBundle.get("threatColumn.title"));
    }

    @Override
    public String getTooltipText() {
      return I18nBundle.get("threatColumn.tooltip");
    }

    @Override
    public int getWidth(final JTable table) {
      // The threat column has a fixed width of 35 pixels.
      return 35;
    }

    @Override
    public ThreatLevel valueOf(final Component component) {
      return component.getThreatLevel();
    }

    @Override
    public Comparator<Component> getComparator() {
      return ComponentComparators.THREAT;
    }

    @Override
    public TableCellRenderer getRenderer(final Component component) {
      return new ThreatCellRenderer(component);
    }
  }

  //
  // Tool-tips
  //

  private void showTooltip(final Component component, final Point point) {
    // build tooltip component
    JComponent tip = new ComponentTooltip(component);

    // create ide-tip for show
    IdeTooltip ideTip = new IdeTooltip(componentsTable, point, tip);

    // show it up
    IdeTooltipManager.getInstance().show(ideTip, false);
  }

  //
  // Context data provider
  //

  /**
   *    Handle {@link ComponentFilter#KEY}.
   */
  @Override
  public Object getData(@NonNls final String dataId) {
    // Answers the filter key so toolbar actions targeting this panel can get the table's filter;
    // other keys fall through to the superclass.
    if (ComponentFilter.KEY.is(dataId)) {
      return componentFilter;
    }

    return super.getData(dataId);
  }

  /**
   * Component analysis listener, updates the table with components.
   */
  private class ComponentAnalysisListenerImpl
      implements ComponentAnalysisListener, Disposable
  {
    /**
     * Runs requests on the Swing thread and uses this listener as its parent, so pending requests
     * are dropped when the listener is disposed.
     */
    private final Alarm alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);

    /**
     * Queue of components for batch-updates.
     */
    private final Queue<Component> updateQueue = new ConcurrentLinkedQueue<>();

    /**
     * Drains the whole queue into the model, stopping early if disposed, then repaints the table
     * once for the batch.
     */
    private final Runnable applyUpdates = new Runnable()
    {
      @Override
      public void run() {
        while (!disposed) {
          Component component = updateQueue.poll();
          if (component != null) {
            componentsModel.update(component);
          }
          else {
            break;
          }
        }

        if (!disposed) {
          componentsTable.repaint();
        }
      }
    };

    /**
     * Volatile because dispose may set it on one thread while Swing runnables read it.
     */
    private volatile boolean disposed;

    public ComponentAnalysisListenerImpl(final Disposable parent) {
      // The listener is disposed along with the panel, which also releases its alarm.
      Disposer.register(parent, this);
    }

    @Override
    public void dispose() {
      disposed = true;
      updateQueue.clear();
    }

    @Override
    public void analysisStarted() {
      // Model and summary are changed only on the Swing thread; if disposed meanwhile, the
      // runnable does nothing.
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (disposed) {
            return;
          }
          componentsModel.clear();
          componentSummaryPanel.reset();
        }
      });
    }

    @Override
    public void discovered(final Collection<Component> components) {
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (disposed) {
            return;
          }
          componentsModel.addAll(components);
        }
      });
    }

    @Override
    public void analyzing(final Component component) {
      // ignore
    }

    @Override
    public void analyzed(final Component component) {
      // Analysis may call this from other threads, hence the concurrent queue.
      updateQueue.add(component);

      // enqueue delayed updates
      alarm.cancelRequest(applyUpdates);
      // Cancelling and re-adding makes a debounce. For example, 50 components analyzed 10 ms apart
      // trigger a single drain about 300 ms after the last one.
      alarm.addRequest(applyUpdates, 300, ModalityState.NON_MODAL);
    }

    @Override
    public void analysisFinished(final ComponentAnalyzer.Result result) {
      // The delayed request is dropped and the drain runs at once on the Swing thread, so updates
      // still queued appear without waiting.
      alarm.cancelRequest(applyUpdates);
      ApplicationManager.getApplication().invokeLater(applyUpdates);
    }

    @Override
    public void analysisCanceled() {
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (disposed) {
            return;
          }
          // One shared Throwable marks every component left with neither a match nor a failure,
          // and each marked row is repainted. Components that already have a result keep it.
          Throwable failure = new Throwable("Analysis canceled");
          for (AggregateComponent component : componentsModel.getItems()) {
            if (component.getMatch() == null && component.getFailure() == null) {
              component.setFailure(failure);
              int row = componentsModel.indexOf(component);
              componentsModel.fireTableRowsUpdated(row, row);
            }
          }
        }
      });
    }
  }
}
