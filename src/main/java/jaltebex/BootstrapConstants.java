package jaltebex;

import java.net.URL;

// The bootstrap's constants: its window icon (a blank placeholder) and the base folder of the update steps.
public class BootstrapConstants {

    public static final URL ICON = BootstrapConstants.class.getResource("/fr/soldania/ressources/bootstrap/icon.png");

    public static final String PATH = System.getProperty("user.home");
}
