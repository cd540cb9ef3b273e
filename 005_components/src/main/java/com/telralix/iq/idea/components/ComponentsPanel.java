/*
 * Shows analysed components in a sortable, filterable table next to a summary panel, and keeps
 * that table in step with analysis events on the project message bus. The constructor builds the
 * toolbar, the table and a splitter. It also adds a tool-window listener that flips the splitter
 * and toolbar orientation when the window is docked to a side. An inner listener moves every model
 * change onto the Swing thread: it clears on start, adds rows on discovery, batches updates as
 * components are analysed, flushes them on finish and marks unfinished rows on cancel. Selecting a
 * row fills the summary panel, a double-click publishes a details request, and hovering shows a
 * tooltip.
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
import com.telralix.iq.idea.browser.BrowserFactory;
import com.telralix.iq.idea.client.HttpHeadersProvider;
import com.telralix.iq.idea.client.InstanceIdProvider;
import com.telralix.iq.idea.client.SelectedComponentProvider;
import com.telralix.iq.idea.config.ApplicationSettings;
import com.telralix.iq.idea.config.ProjectSettings;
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
 * Components panel.
 */
public class ComponentsPanel
    extends SimpleToolWindowPanel
    implements Disposable
{
  private static final Logger log = LoggerFactory.getLogger(ComponentsPanel.class);

  private final Project project;

  /**
   * These fields are set in setupComponentsTable and the constructor, and set to null in dispose,
   * so they cannot be final.
   */
  private ComponentsModel componentsModel;

  private TableView<AggregateComponent> componentsTable;

  private ComponentFilter componentFilter;

  private ComponentSummaryPanel componentSummaryPanel;

  public ComponentsPanel(final Project project,
                         final ProjectSettings projectSettings,
                         final ApplicationSettings applicationSettings,
                         final InstanceIdProvider instanceIdProvider,
                         final HttpHeadersProvider httpHeadersProvider,
                         final SelectedComponentProvider selectedComponentProvider,
                         final BrowserFactory browserFactory)
  {
    // Starts with myVertical false, since the first argument sets it in the base panel; the anchor
    // listener rewrites it later, and it decides both the splitter and the toolbar orientation.
    super(false, true);
    this.project = project;

    // setup toolbar
    final ActionToolbar toolbar = ActionsHelper.createActionGroupToolbar("NexusIQ.Components.Toolbar", myVertical);
    // Toolbar actions take their data context from this panel, which lets them reach the
    // ComponentFilter returned by getData.
    toolbar.setTargetComponent(this);
    setToolbar(toolbar.getComponent());

    // setup components table
    setupComponentsTable();

    // setup component details panel
    componentSummaryPanel = new ComponentSummaryPanel(
        project,
        projectSettings,
        applicationSettings,
        instanceIdProvider,
        httpHeadersProvider,
        selectedComponentProvider,
        browserFactory
    );
    // The summary panel is disposed together with this panel.
    Disposer.register(this, componentSummaryPanel);

    // Horizontal scrolling is turned off, so the columns must fit the visible width.
    final JScrollPane componentsPane = ScrollPaneFactory.createScrollPane(
        componentsTable,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    );

    //noinspection UndesirableClassUsage
    final Splitter splitter = new Splitter(myVertical);
    splitter.setFirstComponent(componentsPane);
    splitter.setSecondComponent(componentSummaryPanel.getComponent());
    // The table gets a third of the split and the summary panel gets the other two thirds.
    splitter.setProportion(0.33f);
    splitter.setHonorComponentsMinimumSize(true);
    setContent(splitter);

    // watch for tool-window anchor changes and update the splitter orientation
    //noinspection ConstantConditions
    ToolWindowManagerEx.getInstanceEx(project).addToolWindowManagerListener(new ToolWindowManagerAdapter()
    {
      @Override
      public void stateChanged() {
        final ToolWindow toolWindow = NexusIQToolWindowFactory.findWindow(project);
        // Anchor events can arrive before the tool window exists; findWindow returns null then,
        // and nothing changes.
        if (toolWindow == null) {
          return; // window not opened yet
        }
        final ToolWindowAnchor anchor = toolWindow.getAnchor();
        // A window docked left or right is tall and narrow, so the table is stacked above the
        // summary and the toolbar runs horizontally; when docked top or bottom they sit side by
        // side and the toolbar runs vertically.
        myVertical = (anchor == ToolWindowAnchor.LEFT) || (anchor == ToolWindowAnchor.RIGHT);
        splitter.setOrientation(myVertical);
        toolbar.setOrientation(myVertical ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL);
        // The toolbar is installed again so the panel lays it out for the new orientation.
        ComponentsPanel.this.setToolbar(toolbar.getComponent());
      }
    }, this);

    // listen for analysis updates
    project.getMessageBus()
        .connect(this).subscribe(ComponentAnalysisListener.TOPIC, new ComponentAnalysisListenerImpl(this));
  }

  @Override
  public void dispose() {
    // The inner listener is a child disposable, so it is disposed before this runs, and its
    // disposed flag keeps pending runnables away from these fields once they are null.
    componentsModel = null;
    componentsTable = null;
    componentFilter = null;
    componentSummaryPanel = null;
  }

  private void setupComponentsTable() {
    // This runs before componentSummaryPanel is assigned; that is fine because the selection
    // listener reads the field only when an event arrives.
    componentsModel = new ComponentsModel();
    componentsTable = new TableView<>(componentsModel);

    // empty text
    componentsTable.getEmptyText().setText(I18nBundle.get("componentsTable.emptyText"));

    // appearance
    componentsTable.setShowGrid(false);
    componentsTable.setDragEnabled(false);

    // threat column header
    componentsTable.getColumnModel().getColumn(1).setHeaderRenderer(new ThreatColumnHeaderRenderer());

    // handle selections in the table
    final ListSelectionModel selectionModel = componentsTable.getSelectionModel();
    // Single selection makes getSelectedObject return at most one component.
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    selectionModel.addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(final ListSelectionEvent e) {
        // Events fired during a drag-selection are skipped, so the summary panel updates once, for
        // the final row.
        if (!e.getValueIsAdjusting()) {
          // update details panel with selected component
          final Component component = componentsTable.getSelectedObject();
          // The selected object is null when the selection is cleared, for example after the model
          // is cleared; the summary panel then keeps what it already shows.
          if (component != null) {
            // delegate selected component to details panel to display
            componentSummaryPanel.display(component);
          }
        }
      }
    });

    // setup table filter
    TableRowSorter<ComponentsModel> sorter = (TableRowSorter<ComponentsModel>) componentsTable.getRowSorter();
    // The cast relies on TableView having installed a TableRowSorter. The same filter object goes
    // to the sorter and, through getData, to actions.
    componentFilter = new ComponentFilter(sorter);
    sorter.setRowFilter(componentFilter);

    // handle right-click context menu
    PopupHandler.installPopupHandler(componentsTable, "NexusIQ.Components.Context", ActionPlaces.UNKNOWN);

    // handle double-click
    componentsTable.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(final MouseEvent event) {
        // Only a left-button double-click counts. It publishes synchronously on the
        // DetailsListener topic, which DetailsPanel subscribes to.
        if (event.getClickCount() == 2 && JBSwingUtilities.isLeftMouseButton(event)) {
          final Component component = componentsTable.getSelectedObject();
          if (component != null) {
            project.getMessageBus().syncPublisher(DetailsListener.TOPIC).showComponentDetails(component);
          }
        }
      }
    });

    // handle tooltips
    componentsTable.addMouseMotionListener(new MouseAdapter()
    {
      @Override
      public void mouseMoved(final MouseEvent event) {
        final Point point = event.getPoint();
        int row = componentsTable.rowAtPoint(point);
        // rowAtPoint returns -1 when the pointer is below the last row or over an empty table, and
        // then no tooltip is shown.
        if (row != -1) {
          Component component = componentsTable.getRow(row);
          assert component != null;
          showTooltip(component, point);
        }
      }
    });
  }

  /**
   * Model for {@link AggregateComponent}s.
   */
  private static class ComponentsModel
      extends ListTableModel<AggregateComponent>
  {
    /**
     * Maps each component to its single row object, so equal components collapse into one row. For
     * example, addAll of [a, a2, b], where a equals a2, adds two rows.
     */
    private final Map<Component, AggregateComponent> aggregates = new HashMap<>();

    public ComponentsModel() {
      // Column 0 holds the display name and column 1 the threat level; rows start sorted ascending
      // by threat.
      super(new ColumnInfo[]{new ComponentColumnInfo(), new ThreatColumnInfo()}, new ArrayList<AggregateComponent>(), 1,
          SortOrder.ASCENDING);
    }

    public void clear() {
      aggregates.clear();
      // The map must be cleared along with the rows, or a later addAll would treat the old
      // components as still present and add nothing.
      setItems(new ArrayList<AggregateComponent>());
    }

    public void addAll(final Collection<Component> components) {
      final List<AggregateComponent> bulkAdd = new ArrayList<>();
      for (Component component : components) {
        AggregateComponent aggregate = aggregates.get(component);
        if (aggregate == null) {
          aggregate = new AggregateComponent(component);
          aggregates.put(component, aggregate);
          bulkAdd.add(aggregate);
        }
      }
      // New rows are added in one call instead of one call per component.
      addRows(bulkAdd);
    }

    public void update(final Component component) {
      AggregateComponent aggregate = aggregates.get(component);
      if (aggregate != null) {
        // A component not in the map, for example one arriving after a clear, is ignored. A row
        // event fires only when the aggregate reports a change.
        boolean changed = aggregate.update(component);
        if (changed) {
          int row = indexOf(aggregate);
          fireTableRowsUpdated(row, row);
        }
      }
    }
  }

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

    @Nullable
    @Override
    public TableCellRenderer getRenderer(final Component component) {
      // A new renderer is made for each component that is asked for.
      return new ComponentCellRenderer(component);
    }
  }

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
      // The threat column is fixed at 35 pixels.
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

    @Nullable
    @Override
    public TableCellRenderer getRenderer(final Component component) {
      return new ThreatCellRenderer(component);
    }
  }

  private void showTooltip(final Component component, final Point point) {
    JComponent tip = new ComponentTooltip(component);
    IdeTooltipManager.getInstance().show(new IdeTooltip(componentsTable, point, tip), false);
  }

  @Nullable
  @Override
  public Object getData(final @NonNls String dataId) {
    // Actions reach the filter through this key; every other key falls through to the base panel.
    if (ComponentFilter.KEY.is(dataId)) {
      return componentFilter;
    }
    return super.getData(dataId);
  }

  /**
   * Listens to analysis events and updates the components model.
   */
  private class ComponentAnalysisListenerImpl
      implements ComponentAnalysisListener, Disposable
  {
    /**
     * The alarm runs on the Swing thread and is owned by this listener, so it goes away with it.
     */
    private final Alarm alarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, this);

    /**
     * analyzed adds to this queue while the Swing thread drains it, so the queue is a concurrent
     * one.
     */
    private final Queue<Component> updateQueue = new ConcurrentLinkedQueue<>();

    private final Runnable applyUpdates = new Runnable()
    {
      @Override
      public void run() {
        Component c;
        // Draining stops as soon as the listener is disposed, because the model may already be
        // null.
        while (!disposed && (c = updateQueue.poll()) != null) {
          componentsModel.update(c);
        }
        if (!disposed) {
          componentsTable.repaint();
        }
      }
    };

    /**
     * volatile because dispose sets it and queued runnables read it.
     */
    private volatile boolean disposed;

    public ComponentAnalysisListenerImpl(final Disposable parent) {
      // Ties this listener's lifetime to the panel.
      Disposer.register(parent, this);
    }

    @Override
    public void dispose() {
      disposed = true;
      updateQueue.clear();
    }

    @Override
    public void analysisStarted() {
      ApplicationManager.getApplication().invokeLater(new Runnable()
      {
        @Override
        public void run() {
          if (!disposed) {
            // invokeLater keeps events in order, so this clear runs before any addAll posted by a
            // later discovered event.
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
      // ignore
    }

    @Override
    public void analyzed(final Component component) {
      // Debounce: each analysed component cancels the pending drain and schedules it again 300 ms
      // later. Components arriving every 100 ms cause a single drain 300 ms after the last one.
      // NON_MODAL holds the drain back while a modal dialog is open.
      updateQueue.add(component);

      // batch updates to the table-model
      alarm.cancelRequest(applyUpdates);
      alarm.addRequest(applyUpdates, 300, ModalityState.NON_MODAL);
    }

    @Override
    public void analysisFinished(final ComponentAnalyzer.Result result) {
      // flush any pending updates to the table-model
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
            // One Throwable is shared by every row that has neither a match nor a failure, so
            // those rows show as failed instead of still pending.
            Throwable failure = new Throwable("Analysis canceled");
            for (Component component : componentsModel.getItems()) {
              if (component.getMatch() == null && component.getFailure() == null) {
                component.setFailure(failure);
                // The model stores AggregateComponent rows, so the cast holds. The row index is
                // the model index that row events expect.
                int row = componentsModel.indexOf((AggregateComponent) component);
                componentsModel.fireTableRowsUpdated(row, row);
              }
            }
          }
        }
      });
    }
  }
}
