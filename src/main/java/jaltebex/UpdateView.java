package jaltebex;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public interface UpdateView extends O6jy {

    public ProgressBar getProgressBar ();
    
    public Label getUpdateText();
    
    static boolean disabled = false;
    
}
