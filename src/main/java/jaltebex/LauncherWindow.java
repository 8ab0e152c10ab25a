/*
 * Declares what a launcher window offers: its JavaFX stage and border panes, pane swapping,
 * resizing, closing, and turning a resolution into a Dimension.
 */
package jaltebex;

import java.awt.Dimension;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

// The window that MainWindow implements.
public interface LauncherWindow {

    Stage getStage();

    void switchMainPane(Pane pane);

    void resizeWindow();

    BorderPane MainPane();

    BorderPane getPane();

    void closeWindowAction();

    Dimension getDimensionByResolution(int width, int height);
}
