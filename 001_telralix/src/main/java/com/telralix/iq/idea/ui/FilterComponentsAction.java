/*
 * Toolbar action that opens a popup of toggle items bound to the components panel's
 * ComponentFilter. Proprietary and transitive toggles are always present. Java scope toggles
 * appear when the JAVA capability is available and the panel has Java components, and Node scope
 * toggles when the NODEJS capability is available and it has JavaScript components. The custom
 * button is stored on the presentation so the popup can open beside it. Each toggle reads its
 * state from the shared filter and writes changes straight back to it.
 */
package com.telralix.iq.idea.ui;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.util.Key;
import com.telralix.iq.idea.components.ComponentScope;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class FilterComponentsAction extends AnAction implements CustomComponentAction
{

  /**
   * Presentation key under which createCustomComponent keeps the button used to place the popup.
   */
  private static final Key<ActionButton> BUTTON_PROPERTY_KEY = Key.create("customButton");

  @NotNull
  @Override
  public JComponent createCustomComponent(@NotNull final Presentation presentation, @NotNull final String place)
  {
    ActionButton button = new ActionButton(this, presentation,
        "FilterComponentsActionButton", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    presentation.putClientProperty(BUTTON_PROPERTY_KEY, button);
    return button;
  }

  @Override
  public void actionPerformed(final AnActionEvent e)
  {
    // The filter comes from ComponentsPanel.uiDataSnapshot, and the context component is cast to
    // ComponentsPanel; both rely on the toolbar's target component being that panel.
    ComponentFilter componentFilter = e.getRequiredData(ComponentFilter.KEY);
    ComponentsPanel componentsPanel = (ComponentsPanel) e.getData(PlatformDataKeys.CONTEXT_COMPONENT);

    // A new group is built on every press, so the scope sections match the components present at
    // that moment.
    DefaultActionGroup actionGroup = new DefaultActionGroup();
    actionGroup.add(new ToggleProprietary(componentFilter));
    actionGroup.add(new ToggleTransitive(componentFilter));

    PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();
    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.JAVA)
        && componentsPanel.hasJavaComponents())
    {
      // A plain separator followed by a titled one sets each scope section apart, with a heading.
      actionGroup.addSeparator();
      actionGroup.addSeparator(I18nBundle.get("action.NexusIQ.FilterComponents.includeJavaScopes"));
      actionGroup.add(new ToggleScope(componentFilter, ComponentScope.COMPILE));
      actionGroup.add(new ToggleScope(componentFilter, ComponentScope.TEST));
      actionGroup.add(new ToggleScope(componentFilter, ComponentScope.RUNTIME));
      actionGroup.add(new ToggleScope(componentFilter, ComponentScope.PROVIDED));
    }

    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.NODEJS)
        && componentsPanel.hasJavaScriptComponents())
    {
      actionGroup.addSeparator();
      actionGroup.addSeparator(I18nBundle.get("action.NexusIQ.FilterComponents.includeNodeScopes"));
      actionGroup.add(new ToggleScope(componentFilter, ComponentScope.PRODUCTION));
      actionGroup.add(new ToggleScope(componentFilter, ComponentScope.DEVELOPMENT));
    }

    // show the popup next to the custom toolbar button
    ActionButton button = e.getPresentation().getClientProperty(BUTTON_PROPERTY_KEY);
    // When the presentation has no button stored, no popup is shown.
    if (button != null) {
      ActionPopupMenu popupMenu = ActionManager.getInstance()
          .createActionPopupMenu("FilterComponentsActionPopup", actionGroup);
      // The popup opens at the button's top-right corner, x equal to its width and y 0.
      popupMenu.getComponent().show(button, button.getWidth(), 0);
    }
  }

  /**
   * Menu item that shows and sets whether proprietary components pass the filter.
   */
  private static class ToggleProprietary extends ToggleAction
  {

    private final ComponentFilter filter;

    public ToggleProprietary(ComponentFilter filter)
    {
      super(I18nBundle.get("action.NexusIQ.FilterComponents.includeProprietary"), null, null);
      this.filter = filter;
    }

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
      // BGT lets isSelected be evaluated off the Swing thread; it only reads the filter.
      return ActionUpdateThread.BGT;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent e)
    {
      return filter.isProprietary();
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent e, final boolean state)
    {
      filter.setProprietary(state);
    }
  }

  /**
   * Menu item that shows and sets whether transitive components pass the filter.
   */
  private static class ToggleTransitive extends ToggleAction
  {

    private final ComponentFilter filter;

    public ToggleTransitive(ComponentFilter filter)
    {
      super(I18nBundle.get("action.NexusIQ.FilterComponents.includeTransitive"), null, null);
      this.filter = filter;
    }

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent e)
    {
      return filter.isAllowTransitive();
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent e, final boolean state)
    {
      filter.setAllowTransitive(state);
    }
  }

  /**
   * One menu item per scope, labelled with the scope's display name and checked while the filter
   * includes that scope.
   */
  private static class ToggleScope extends ToggleAction
  {

    private final ComponentFilter filter;

    private final ComponentScope scope;

    public ToggleScope(ComponentFilter filter, ComponentScope scope)
    {
      super(scope.getDisplayName(), null, null);
      this.filter = filter;
      this.scope = scope;
    }

    @NotNull
    @Override
    public ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent e)
    {
      return filter.isScopeIncluded(scope);
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent e, final boolean state)
    {
      // Checking the item adds the scope to the filter, and unchecking removes it.
      if (state) {
        filter.addScope(scope);
      } else {
        filter.removeScope(scope);
      }
    }
  }
}
