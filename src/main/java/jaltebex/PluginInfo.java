package jaltebex;

public @interface PluginInfo {
    
    Class managedBy () default CwVY.class;

    String name ();

    String version ();

    String author ();
    
}
