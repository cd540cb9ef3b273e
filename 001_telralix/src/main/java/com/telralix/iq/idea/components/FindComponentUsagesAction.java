/*
 * Shows, for an aggregated dependency picked in a component table, a popup of the module-level
 * components it stands for, and opens the one the user chooses. update and actionPerformed both
 * read the selection through selectedComponent. The action is therefore visible only when that
 * selection is an AggregateComponent, and actionPerformed casts it on that basis. The members are
 * copied, sorted and wrapped in a list step whose choice callback navigates. ListCellRendererImpl
 * draws each row with the module on the left and scope details on the right.
 */
package com.telralix.iq.idea.components;

import com.google.common.collect.Ordering;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.list.ListPopupImpl;
import com.intellij.ui.table.TableView;
import com.telralix.iq.idea.util.ColoredListCellRendererWithRightAlignedComponent;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListCellRenderer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class FindComponentUsagesAction
    extends AnAction
{
  /**
   * Row renderer for the popup: the two overrides fill the left part and the right-aligned part of
   * each row.
   */
  private static class ListCellRendererImpl
      extends ColoredListCellRendererWithRightAlignedComponent
  {
    @Override
    protected void customizeLeft(final ColoredListCellRenderer<Component> renderer,
                                 final Component value)
    {
      renderer.append(value.getModule().getName());
      renderer.setIcon(AllIcons.Nodes.Module);
    }

    @Override
    protected void customizeRight(final ColoredListCellRenderer<Component> renderer,
                                  final Component value)
    {
      // Example: a direct dependency shows only the grey scope name. A transitive one adds a comma
      // and an italic note, and the note names the intermediate dependency only when
      // getTransitiveVia returns a non-empty string.
      renderer.append(value.getScope().getDisplayName(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
      if (value.isTransitive()) {
        renderer.append(", ", SimpleTextAttributes.GRAYED_ATTRIBUTES);
        String via = value.getTransitiveVia();
        if (StringUtils.isNotEmpty(via)) {
          renderer.append(I18nBundle.get("action.NexusIQ.FindComponentUsages.transitiveVia", via), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
        }
        else {
          renderer.append(I18nBundle.get("action.NexusIQ.FindComponentUsages.transitive"), SimpleTextAttributes.GRAYED_ITALIC_ATTRIBUTES);
        }
      }
    }
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent event) {
    // The cast relies on update having shown the action only for an AggregateComponent; a null
    // selection ends here.
    AggregateComponent aggregate = (AggregateComponent) selectedComponent(event);
    if (aggregate == null) {
      return;
    }

    // present a popup list of owner components, sorting by scope and transitive flag
    List<Component> components = new ArrayList<>(aggregate.members);
    // The members are copied so sorting leaves the aggregate untouched. LinkedHashSet keeps
    // insertion order, so Ordering.compound compares by TRANSITIVE first and uses SCOPE only to
    // break ties.
    Set<Comparator<Component>> comparators = new LinkedHashSet<>();
    comparators.add(ComponentComparators.TRANSITIVE);
    comparators.add(ComponentComparators.SCOPE);
    components.sort(Ordering.compound(comparators));

    // hook into the list selection callback to navigate to the component
    ListPopupStep<Component> step = new BaseListPopupStep<Component>(
        I18nBundle.get("action.NexusIQ.FindComponentUsages.usedByModules"), components)
    {
      @Override
      public PopupStep onChosen(final Component selectedValue,
                                final boolean finalChoice)
      {
        // invokeLater queues navigation until the popup has finished handling the choice;
        // FINAL_CHOICE tells the popup to close.
        ApplicationManager.getApplication().invokeLater(() -> navigateTo(selectedValue));
        return FINAL_CHOICE;
      }
    };

    // custom renderer showing the scope and transitivity flag
    Project project = CommonDataKeys.PROJECT.getData(event.getDataContext());
    // ListPopupImpl is subclassed only to swap in ListCellRendererImpl; the nulls are the parent
    // popup and parent value.
    ListPopup popup = new ListPopupImpl(project, null, step, null)
    {
      @Override
      @SuppressWarnings({"rawtypes", "unchecked"})
      protected ListCellRenderer getListElementRenderer() {
        return new ListCellRendererImpl();
      }
    };

    // position the popup over the action select
    RelativePoint point = JBPopupFactory.getInstance().guessBestPopupLocation(event.getDataContext());
    popup.show(point);
  }

  @SuppressWarnings("unchecked")
  private static Component selectedComponent(final AnActionEvent event) {
    // The context component is the Swing component the action was invoked from, taken to be a
    // component table; a missing table or an empty selection yields null.
    TableView<? extends Component> table = (TableView<? extends Component>) event.getData(PlatformDataKeys.CONTEXT_COMPONENT);
    return table == null ? null : table.getSelectedObject();
  }

  @Override
  public void update(@NotNull final AnActionEvent event) {
    Component component = selectedComponent(event);
    // Visibility, not just enablement, is toggled, so the entry disappears for plain components
    // and empty selections.
    event.getPresentation().setVisible(component instanceof AggregateComponent);
  }

  private static void navigateTo(final Component component) {
    component.getNavigatable().navigate(true);
  }
}
