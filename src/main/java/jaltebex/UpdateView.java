/*
 * Adds the progress bar and status label of an update screen to PaneProvider.
 */
package jaltebex;

import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public interface UpdateView extends PaneProvider {

    public ProgressBar getProgressBar ();
    
    public Label getUpdateText();
    
    static boolean disabled = false;
    
}
