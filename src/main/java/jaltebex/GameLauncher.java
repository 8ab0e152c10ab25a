/*
 * Declares a single method that takes a name and returns a boolean.
 */
package jaltebex;

public interface GameLauncher {
    public boolean launchGame(String name);

}
