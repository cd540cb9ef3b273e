// Stand-in for the IntelliJ platform's Presentation: text, icon, enabled and visible state of an action in one place.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.util.Key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;

public final class Presentation implements Cloneable {
  private static final Object NULL = new Object();
  private String text;
  private String description;
  private Icon icon;
  private boolean enabled = true;
  private boolean visible = true;
  private Map<Object, Object> clientProperties = new ConcurrentHashMap<>();

  public String getText() {
    return text;
  }

  /**
   * Stores the text as given, unlike the IntelliJ platform, whose setText strips a mnemonic marker
   * and records the mnemonic; no change listeners are notified either.
   */
  public void setText(String text) {
    this.text = text;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public Object getClientProperty(String key) {
    return unwrap(clientProperties.get(key));
  }

  public void putClientProperty(String key, Object value) {
    clientProperties.put(key, value == null ? NULL : value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(Key<T> key) {
    return (T) unwrap(clientProperties.get(key));
  }

  public <T> void putClientProperty(Key<T> key, T value) {
    clientProperties.put(key, value == null ? NULL : value);
  }

  private static Object unwrap(Object value) {
    return value == NULL ? null : value;
  }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation) super.clone();
      copy.clientProperties = new ConcurrentHashMap<>(clientProperties);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
