package jaltebex;

public @interface PluginInfo {
    
    Class managedBy () default PPgG.class;

    String name ();

    String version ();

    String author ();
    
}
