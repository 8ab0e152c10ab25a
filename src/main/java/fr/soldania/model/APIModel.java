/*
 * Holds the configuration returned by the API: game settings, theme settings and two integrity
 * strings, each behind a getter and setter with no checks. Fields stay null until set.
 */
package fr.soldania.model;

/**
 * Stocke les informations retournées par l'API (la configuration)
 *
 */
public class APIModel {
	
	private GameModel game;
	private ThemeModel theme;
	private String launcher_integrity;
	private String bootstrap_integrity;

	public GameModel getGame() {
		return game;
	}

	public void setGame(GameModel game) {
		this.game = game;
	}

	public ThemeModel getTheme() {
		return theme;
	}

	/**
	 * This overload of setGame takes a ThemeModel and assigns the theme field, so the argument's
	 * type decides which field a setGame call changes.
	 */
	public void setGame(ThemeModel theme) {
		this.theme = theme;
	}

	public String getLauncher_integrity() {
		return launcher_integrity;
	}

	public void setLauncher_integrity(String launcher_integrity) {
		this.launcher_integrity = launcher_integrity;
	}

	public String getBootstrap_integrity() {
		return bootstrap_integrity;
	}

	public void setBootstrap_integrity(String bootstrap_integrity) {
		this.bootstrap_integrity = bootstrap_integrity;
	}

}
