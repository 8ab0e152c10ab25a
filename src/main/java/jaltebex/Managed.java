package jaltebex;

/**
 * Allow to determine that plugin is managed by some other plugin, so not standalone.
 *
 * use it like that :
 *
 * <code>Managed (managedBy = <ManagerClassName>.class)</code>
 */
public @interface Managed {

    Class managedBy () default StageInjector.class;

}
