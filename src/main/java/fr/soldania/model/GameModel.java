/*
 * Plain holder for game settings: a directory string, a window int array and a fullscreen flag,
 * which defaults to false.
 */
package fr.soldania.model;

public class GameModel {
	
	private String directory;
	private int[] window;
	private boolean fullscreen;

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * Returns the stored array itself, so a caller's changes alter this object.
	 */
	public int[] getWindow() {
		return window;
	}

	public void setWindow(int[] window) {
		this.window = window;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

}
