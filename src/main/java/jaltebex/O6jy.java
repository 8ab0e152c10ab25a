package jaltebex;

import javafx.scene.layout.Pane;

public interface O6jy {
    public Pane getPane();

}
