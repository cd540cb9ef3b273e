// Stand-in for the IntelliJ platform's AbstractBundle: formats a bundle message with MessageFormat.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class AbstractBundle {
  public static String message(ResourceBundle bundle, String key, Object... params) {
    String value = bundle.getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }
}
