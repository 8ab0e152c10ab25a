/*
 * Plain holder for a theme's name and integrity string, with unchecked getters and setters; both
 * stay null until set.
 */
package fr.soldania.model;

public class ThemeModel {

	private String name;
	private String theme_integrity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTheme_integrity() {
		return theme_integrity;
	}

	public void setTheme_integrity(String theme_integrity) {
		this.theme_integrity = theme_integrity;
	}

}
