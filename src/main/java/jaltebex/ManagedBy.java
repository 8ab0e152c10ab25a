/*
 * Names a managing class, StageInjector unless given; it is not kept for runtime reflection.
 */
package jaltebex;

public @interface ManagedBy {
    
    Class managedBy() default StageInjector.class;
}
