package jaltebex;

/**
 * Names the class that manages the annotated element.
 */
public @interface Managed {
	Class managedBy() default PPgG.class;
}
