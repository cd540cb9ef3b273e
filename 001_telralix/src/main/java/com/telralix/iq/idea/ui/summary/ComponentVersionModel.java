/*
 * Table model of component versions with four columns (version, threat, breaking changes,
 * popularity), starting empty and sorted ascending on the version column; locate finds a row by
 * version.
 */
package com.telralix.iq.idea.ui.summary;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.telralix.iq.idea.components.ComponentVersionDetails;
import com.telralix.iq.idea.ui.table.BreakingChangesColumnInfo;
import com.telralix.iq.idea.ui.table.PopularityColumnInfo;
import com.telralix.iq.idea.ui.table.SimpleThreatColumnInfo;
import com.telralix.iq.idea.ui.table.VersionColumnInfo;

import java.util.ArrayList;
import java.util.Optional;

import javax.swing.SortOrder;

public class ComponentVersionModel extends ListTableModel<ComponentVersionDetails> {

	public ComponentVersionModel() {
		super(
				new ColumnInfo[]{
						new VersionColumnInfo(),
						new SimpleThreatColumnInfo(),
						new BreakingChangesColumnInfo(),
						new PopularityColumnInfo()
				},
				new ArrayList<>(),
				0,
				SortOrder.ASCENDING
		);
	}

	/**
	 * Returns the first row whose version string equals the argument exactly, or an empty Optional
	 * when no row matches or the table is empty.
	 */
	public Optional<ComponentVersionDetails> locate(String version) {
		return getItems().stream().filter(c -> c.getVersion().equals(version)).findFirst();
	}
}
