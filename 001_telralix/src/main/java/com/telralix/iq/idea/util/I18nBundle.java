/*
 * Looks up localised messages in the I18nBundle resource bundle and fills them in with the given
 * parameters.
 */
package com.telralix.iq.idea.util;

import com.intellij.AbstractBundle;
import com.intellij.reference.SoftReference;

import java.lang.ref.Reference;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.PropertyKey;

public class I18nBundle
{

  @NonNls
  private static final String BUNDLE = "com.telralix.iq.idea.util.I18nBundle";

  /**
   * A soft reference lets the bundle be collected under memory pressure. getBundle reloads it on
   * the next call after that.
   */
  private static Reference<ResourceBundle> bundleHolder;

  private static ResourceBundle getBundle()
  {
    ResourceBundle bundle = SoftReference.dereference(bundleHolder);
    if (bundle == null) {
      bundle = ResourceBundle.getBundle(BUNDLE);
      bundleHolder = new java.lang.ref.SoftReference<>(bundle);
    }
    return bundle;
  }

  /**
   * params fill the key's placeholders in order, with the first going to {0}.
   */
  public static String get(@NonNls @PropertyKey(resourceBundle = BUNDLE) String key, Object... params)
  {
    return AbstractBundle.message(getBundle(), key, params);
  }
}
