/*
 * Supplies the version column: each row's version string, a localized title and tooltip, a
 * semantic-version sort, and a renderer built for each row.
 */
package com.telralix.iq.idea.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.util.I18nBundle;

import java.util.Comparator;

import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nullable;

/**
 * Custom ColumnInfo, need to hold the Icons
 */
public class VersionColumnInfo
    extends ColumnInfo<ComponentVersionDetails, String> {
  public VersionColumnInfo() {
    super(I18nBundle.get("versionColumn.title"));
  }

  @Nullable
  @Override
  public String valueOf(final ComponentVersionDetails componentVersionDetails) {
    return componentVersionDetails.getVersion();
  }

  @Nullable
  @Override
  public String getPreferredStringValue() {
    // sets the preferred column width
    return "--------------------------";
  }

  @Override
  public String getTooltipText() {
    return I18nBundle.get("versionColumn.tooltip");
  }

  @Override
  public Comparator<ComponentVersionDetails> getComparator() {
    // Parses both versions with SemVer on every comparison, so 1.10.0 sorts after 1.9.0 and
    // 2.0-rc1 sorts before 2.0; a null or empty version throws IllegalArgumentException.
    return (o1, o2) -> {
      final SemVer s1 = new SemVer(o1.getVersion());
      final SemVer s2 = new SemVer(o2.getVersion());
      return s1.compareTo(s2);
    };
  }

  @Override
  public TableCellRenderer getRenderer(final ComponentVersionDetails componentVersionDetails) {
    // Builds a new renderer on each call because each one captures that row's details.
    return new VersionCellRenderer(componentVersionDetails);
  }
}
