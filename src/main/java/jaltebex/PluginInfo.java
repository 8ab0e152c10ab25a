/*
 * Annotation carrying a plugin's name, version, author and managing class.
 */
package jaltebex;

public @interface PluginInfo {
    
    Class managedBy () default StageInjector.class;

    String name ();

    String version ();

    String author ();
    
}
