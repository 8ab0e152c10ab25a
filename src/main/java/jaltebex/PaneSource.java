/*
 * Extends bfGK with accessors for two JavaFX Pane values.
 */
package jaltebex;

import javafx.scene.layout.Pane;

public interface PaneSource extends bfGK {
	public static final boolean $assertionsDisabled$ = false;

	Pane getOldPane();

	Pane getPane();
}
