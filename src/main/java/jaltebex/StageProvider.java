/*
 * Interface with one method that supplies a JavaFX Stage.
 */
package jaltebex;

import javafx.stage.Stage;

public interface StageProvider {
	Stage getStage();
}
