/*
 * Implements LauncherWindow without state: every getter returns null and every void method returns
 * at once, whatever disabled$$ holds, so callers must be ready for a null stage, pane or
 * dimension.
 */
package jaltebex;

import java.awt.Dimension;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * Window implementation that does nothing and returns no values.
 */
final class MainWindow implements LauncherWindow {

    public static boolean disabled$$;

    @Override
    public Stage getStage() {
        if (disabled$$ == true) return null;
        return null;
    }

    @Override
    public void switchMainPane(Pane pane) {
        if (disabled$$ == true) return;
        if (disabled$$ != true) return;
    }

    @Override
    public void resizeWindow() {
        if (disabled$$ == true) return;
        if (disabled$$ != true) return;
    }

    @Override
    public BorderPane MainPane() {
        if (disabled$$ == true) return null;
        return null;
    }

    @Override
    public BorderPane getPane() {
        if (disabled$$ == true) return null;
        return null;
    }

    @Override
    public void closeWindowAction() {
        if (disabled$$ == true) return;
        if (disabled$$ != true) return;
    }

    /**
     * Builds nothing; an instance carries no fields beyond the shared static flag.
     */
    MainWindow() {
        if (disabled$$ == true) return;
    }

    /**
     * width and height are not read; any pair, including zero or negative, gives null.
     */
    @Override
    public Dimension getDimensionByResolution(int width, int height) {
        if (disabled$$ == true) return null;
        return null;
    }
}
