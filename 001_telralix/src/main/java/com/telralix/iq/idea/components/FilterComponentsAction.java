/*
 * Toolbar button that, when pressed, builds a popup of toggle actions bound to the components
 * panel's ComponentFilter and opens it beside itself. createCustomComponent stores the button in
 * the presentation's client properties, and actionPerformed reads it back to place the menu;
 * without a stored button no menu is shown. Proprietary and transitive toggles always appear. Java
 * scope toggles appear only when the plugin has the Java capability and the panel holds Java
 * components, and Node scope toggles only under the same test for Node. Each toggle reads and
 * writes the shared filter directly.
 */
package com.telralix.iq.idea.components;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.telralix.iq.idea.util.I18nBundle;
import com.telralix.iq.idea.util.PluginCapabilitiesProvider;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Filter {@link Component}s group, presents filter options in a menu.
 *
 */
public class FilterComponentsAction
  extends AnAction
  implements CustomComponentAction
{
  private static final String BUTTON_PROPERTY_KEY = "customButton";

  /**
   * Create an {@link ActionButton} for the {@link CustomComponentAction}.
   */
  @NotNull
  @Override
  public JComponent createCustomComponent(@NotNull final Presentation presentation, @NotNull final String place) {
    // The button is created with this action, so pressing it calls actionPerformed.
    ActionButton button = new ActionButton(this, presentation, "unknown", ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
    // Saved so actionPerformed can find the button to position the popup against.
    presentation.putClientProperty(BUTTON_PROPERTY_KEY, button);
    return button;
  }

  /**
   * Build the filter menu.
   */
  @Override
  public void actionPerformed(final AnActionEvent event) {
    // Fails when the context lacks the filter; the components panel supplies it through getData.
    // The cast on the next line assumes the context component is that panel.
    ComponentFilter filter = event.getRequiredData(ComponentFilter.KEY);
    ComponentsPanel componentsPanel = (ComponentsPanel) event.getData(PlatformDataKeys.CONTEXT_COMPONENT);

    // Build a popup menu for the toggle actions
    DefaultActionGroup group = new DefaultActionGroup();

    // The popup is rebuilt on every press, so its scope sections reflect the components the panel
    // holds now.
    group.add(new ToggleProprietary(filter));
    group.add(new ToggleTransitive(filter));

    PluginCapabilitiesProvider capabilitiesProvider = PluginCapabilitiesProvider.getInstance();

    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.JAVA) && componentsPanel.hasJavaComponents()) {
      group.addSeparator();
      // The first separator is a plain divider and the second shows a localized section title.
      group.addSeparator(I18nBundle.get("action.NexusIQ.FilterComponents.includeJavaScopes"));

      group.add(new ToggleScope(filter, ComponentScope.COMPILE));
      group.add(new ToggleScope(filter, ComponentScope.TEST));
      group.add(new ToggleScope(filter, ComponentScope.RUNTIME));
      group.add(new ToggleScope(filter, ComponentScope.PROVIDED));
    }

    if (capabilitiesProvider.hasCapability(PluginCapabilitiesProvider.PluginCapability.NODEJS) && componentsPanel.hasJavaScriptComponents()) {
      group.addSeparator();
      group.addSeparator(I18nBundle.get("action.NexusIQ.FilterComponents.includeNodeScopes"));

      group.add(new ToggleScope(filter, ComponentScope.PRODUCTION));
      group.add(new ToggleScope(filter, ComponentScope.DEVELOPMENT));
    }

    // show context menu on-click
    ActionButton button = (ActionButton) event.getPresentation().getClientProperty(BUTTON_PROPERTY_KEY);
    // If no custom button was created for this presentation, the menu is built but not shown.
    if (button != null) {
      ActionPopupMenu popupMenu = ActionManager.getInstance().createActionPopupMenu("unknown", group);
      // Places the menu's top-left corner at the button's right edge, level with its top.
      popupMenu.getComponent().show(button, button.getWidth(), 0);
    }
  }

  /**
   * Show components marked as proprietary.
   */
  private static class ToggleProprietary
    extends ToggleAction
  {
    private final ComponentFilter filter;

    public ToggleProprietary(final ComponentFilter filter) {
      // Passes no description and no icon; the filter holds the state that isSelected reports.
      super(I18nBundle.get("action.NexusIQ.FilterComponents.includeProprietary"), null, null);
      this.filter = filter;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent event) {
      return filter.isProprietary();
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent event, final boolean state) {
      filter.setProprietary(state);
    }
  }

  /**
   * Show components marked as transitive.
   */
  private static class ToggleTransitive
    extends ToggleAction
  {
    private final ComponentFilter filter;

    public ToggleTransitive(final ComponentFilter filter) {
      super(I18nBundle.get("action.NexusIQ.FilterComponents.includeTransitive"), null, null);
      this.filter = filter;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent event) {
      return filter.isAllowTransitive();
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent event, final boolean state) {
      filter.setAllowTransitive(state);
    }
  }

  /**
   * Show components matching a specific scope.
   */
  private static class ToggleScope
    extends ToggleAction
  {
    private final ComponentFilter filter;

    private final ComponentScope scope;

    /**
     * The scope's display name is the menu label, so each scope gets its own toggle entry.
     */
    public ToggleScope(final ComponentFilter filter, final ComponentScope scope) {
      super(scope.getDisplayName(), null, null);
      this.filter = filter;
      this.scope = scope;
    }

    @Override
    public boolean isSelected(@NotNull final AnActionEvent event) {
      return filter.isScopeIncluded(scope);
    }

    @Override
    public void setSelected(@NotNull final AnActionEvent event, final boolean state) {
      // Checking the toggle adds the scope to the filter, and unchecking removes it.
      if (state) {
        filter.addScope(scope);
      }
      else {
        filter.removeScope(scope);
      }
    }
  }
}
