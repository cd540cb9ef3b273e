// Stand-in for the IntelliJ platform's ActionManager: the actions and groups the plug-ins declare, by id; builds toolbars and popup menus and performs actions.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.IconLoader;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Service
public final class ActionManager {
  private static final Logger log = LoggerFactory.getLogger(ActionManager.class);

  private final Map<String, AnAction> actions = new LinkedHashMap<>();
  private final List<String[]> additions = new ArrayList<>();

  public ActionManager() {
    List<Runnable> fillGroups = new ArrayList<>();
    for (IdeaPluginDescriptorImpl plugin : PluginManagerCore.getLoadedPlugins()) {
      for (Element element : plugin.getActionElements()) {
        register(element, plugin, fillGroups);
      }
    }
    fillGroups.forEach(Runnable::run);
    for (String[] addition : additions) {
      AnAction group = actions.get(addition[0]);
      AnAction action = actions.get(addition[1]);
      if (group instanceof DefaultActionGroup && action != null) {
        ((DefaultActionGroup) group).addAction(action, "first".equals(addition[2]));
      }
    }
  }

  public static ActionManager getInstance() {
    return ApplicationManager.getApplication().getService(ActionManager.class);
  }

  private AnAction register(Element element, IdeaPluginDescriptorImpl plugin, List<Runnable> fillGroups) {
    String tag = element.getTagName();
    String id = element.hasAttribute("id") ? element.getAttribute("id") : null;
    if (tag.equals("reference")) {
      String ref = element.hasAttribute("ref") ? element.getAttribute("ref") : id;
      return ref == null ? null : actions.get(ref);
    }
    if (tag.equals("separator")) {
      return new Separator(element.hasAttribute("text") ? element.getAttribute("text") : null);
    }
    if (!tag.equals("action") && !tag.equals("group")) {
      return null;
    }
    boolean group = tag.equals("group");
    String className = element.hasAttribute("class") ? element.getAttribute("class")
        : group ? DefaultActionGroup.class.getName() : null;
    AnAction action;
    try {
      action = (AnAction) Class.forName(className, true, plugin.getPluginClassLoader()).getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
      log.info("Skipped {} {} of {}: class {} is not loadable", tag, id, plugin.getPluginId(), className);
      return null;
    }
    Presentation presentation = action.getTemplatePresentation();
    String prefix = (group ? "group." : "action.") + id;
    presentation.setText(attributeOrBundle(element, "text", prefix + ".text", plugin, presentation.getText()));
    presentation.setDescription(attributeOrBundle(element, "description", prefix + ".description", plugin,
        presentation.getDescription()));
    if (element.hasAttribute("icon")) {
      presentation.setIcon(icon(element.getAttribute("icon"), plugin.getPluginClassLoader()));
    }
    if (group && action instanceof ActionGroup) {
      ((ActionGroup) action).setPopup("true".equals(element.getAttribute("popup")));
    }
    if (id != null) {
      registerAction(id, action);
    }
    List<Element> children = new ArrayList<>();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        Element child = (Element) node;
        if (child.getTagName().equals("add-to-group")) {
          additions.add(new String[]{child.getAttribute("group-id"), id, child.getAttribute("anchor")});
        }
        else if (group) {
          children.add(child);
        }
        else {
          register(child, plugin, fillGroups);
        }
      }
    }
    if (action instanceof DefaultActionGroup) {
      List<AnAction> nested = new ArrayList<>();
      for (Element child : children) {
        if (!child.getTagName().equals("reference")) {
          nested.add(register(child, plugin, fillGroups));
        }
        else {
          nested.add(null);
        }
      }
      fillGroups.add(() -> {
        for (int i = 0; i < children.size(); i++) {
          AnAction child = nested.get(i) != null ? nested.get(i) : register(children.get(i), plugin, fillGroups);
          if (child != null) {
            ((DefaultActionGroup) action).add(child);
          }
        }
      });
    }
    return action;
  }

  private static String attributeOrBundle(Element element, String attribute, String key,
                                          IdeaPluginDescriptorImpl plugin, String fallback) {
    if (element.hasAttribute(attribute)) {
      return element.getAttribute(attribute);
    }
    if (plugin.getResourceBundleBaseName() != null) {
      try {
        return ResourceBundle.getBundle(plugin.getResourceBundleBaseName(), java.util.Locale.getDefault(),
            plugin.getPluginClassLoader()).getString(key);
      }
      catch (MissingResourceException e) {
        // no text for this key
      }
    }
    return fallback;
  }

  /** An icon named as in plugin.xml: AllIcons.Group.Name or a resource path. */
  public static Icon icon(String reference, ClassLoader loader) {
    if (reference.startsWith("AllIcons.")) {
      String[] parts = reference.split("\\.");
      try {
        return (Icon) Class.forName("com.intellij.icons.AllIcons$" + parts[1]).getField(parts[2]).get(null);
      }
      catch (ReflectiveOperationException | ArrayIndexOutOfBoundsException e) {
        return IconLoader.placeholder(reference);
      }
    }
    return IconLoader.findIcon(reference.startsWith("/") ? reference.substring(1) : reference, loader);
  }

  public AnAction getAction(String id) {
    return actions.get(id);
  }

  public String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
      if (entry.getValue() == action) {
        return entry.getKey();
      }
    }
    return null;
  }

  public List<String> getActionIds() {
    return new ArrayList<>(actions.keySet());
  }

  public void registerAction(String id, AnAction action) {
    actions.put(id, action);
  }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new ActionToolbarImpl(place, group, horizontal);
  }

  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    JPopupMenu menu = new JPopupMenu();
    return () -> {
      menu.removeAll();
      Component invoker = menu.getInvoker() != null ? menu.getInvoker()
          : KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      fillMenu(menu, group, DataManager.getInstance().getDataContext(invoker), place);
      return menu;
    };
  }

  /** Adds the visible children of a group to a menu (popup groups as submenus). */
  public void fillMenu(java.awt.Container menu, ActionGroup group, DataContext context, String place) {
    for (AnAction child : group.getChildren(AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null))) {
      if (child instanceof Separator) {
        if (menu instanceof JPopupMenu) {
          ((JPopupMenu) menu).addSeparator();
        }
        else {
          ((JMenu) menu).addSeparator();
        }
        if (child.getTemplateText() != null) {
          JMenuItem title = new JMenuItem(child.getTemplateText());
          title.setEnabled(false);
          menu.add(title);
        }
        continue;
      }
      AnActionEvent event = AnActionEvent.createEvent(child, context, null, place, ActionUiKind.POPUP, null);
      child.update(event);
      Presentation presentation = event.getPresentation();
      if (!presentation.isVisible()) {
        continue;
      }
      if (child instanceof ActionGroup && ((ActionGroup) child).isPopup()) {
        JMenu sub = new JMenu(presentation.getText());
        fillMenu(sub, (ActionGroup) child, context, place);
        menu.add(sub);
      }
      else if (child instanceof ActionGroup) {
        fillMenu(menu, (ActionGroup) child, context, place);
      }
      else {
        JMenuItem item = child instanceof ToggleAction
            ? new JCheckBoxMenuItem(presentation.getText(), ((ToggleAction) child).isSelected(event))
            : new JMenuItem(presentation.getText(), presentation.getIcon());
        item.setEnabled(presentation.isEnabled());
        item.addActionListener(e -> performAction(child, context, place, null));
        menu.add(item);
      }
    }
  }

  /** Updates the action, and performs it if it stays enabled and visible. */
  public boolean performAction(AnAction action, DataContext context, String place, InputEvent inputEvent) {
    AnActionEvent event = AnActionEvent.createEvent(action, context, null, place, ActionUiKind.NONE, inputEvent);
    action.update(event);
    if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
      return false;
    }
    action.actionPerformed(event);
    return true;
  }

  /** Performs the action on the Swing thread (now, if already there and asked to); the future ends after it ran. */
  public CompletableFuture<Boolean> tryToExecute(AnAction action, InputEvent inputEvent, Component contextComponent,
                                                 String place, boolean now) {
    CompletableFuture<Boolean> done = new CompletableFuture<>();
    if (action == null) {
      log.warn("No action to execute at {}", place);
      done.complete(false);
      return done;
    }
    Runnable run = () -> {
      try {
        Component component = contextComponent != null ? contextComponent
            : KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        done.complete(performAction(action, DataManager.getInstance().getDataContext(component), place, inputEvent));
      }
      catch (Throwable t) {
        done.completeExceptionally(t);
        throw t;
      }
    };
    if (now && SwingUtilities.isEventDispatchThread()) {
      run.run();
    }
    else {
      SwingUtilities.invokeLater(run);
    }
    return done;
  }
}
