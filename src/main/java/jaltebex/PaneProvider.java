/*
 * Lets any object supply a JavaFX Pane through getPane.
 */
package jaltebex;

import javafx.scene.layout.Pane;

public interface PaneProvider {
    public Pane getPane();

}
