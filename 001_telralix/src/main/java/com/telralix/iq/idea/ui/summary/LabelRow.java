/*
 * Pairs a caption label with a value component so a summary row can be relabelled, filled, and
 * shown or hidden as one unit. Text and icons reach the value only when its type supports them.
 */
package com.telralix.iq.idea.ui.summary;

import com.intellij.ui.components.ActionLink;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LabelRow {
	private final JLabel label;
	private final JComponent value;

	/**
	 * Both parts are required because every later method uses them without null checks.
	 */
	public LabelRow( JLabel label, JComponent value ) {
		if( label == null || value == null ) {
			throw new IllegalArgumentException("Both arguments must be not null");
		}
		this.label = label;
		this.value = value;
	}

	public void setLabel(String text) {
		this.label.setText(text);
	}

	/**
	 * Only JLabel and ActionLink values take text; for any other component type the call does
	 * nothing.
	 */
	public void setText(String text) {
		if( this.value instanceof JLabel ) {
			( (JLabel) this.value ).setText(text);
		} else if( this.value instanceof ActionLink ) {
			( (ActionLink) this.value ).setText(text);
		}
	}

	public void setIcon(Icon icon) {
		if( this.value instanceof JLabel ) {
			( (JLabel) this.value ).setIcon(icon);
		}
	}

    public void hide() {
		hideControl( this.label );
		hideControl( this.value );
	}

	public void show() {
		showControl( this.label );
		showControl( this.value );
	}

	/**
	 * setVisible is called only when the visibility actually changes.
	 */
	private void showControl(JComponent control) {
		if( control.isVisible() ) {
			return;
		}
		control.setVisible(true);
	}

	private void hideControl(JComponent control) {
		if( !control.isVisible() ) {
			return;
		}
		control.setVisible(false);
	}
}
