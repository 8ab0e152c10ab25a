package jaltebex;

public @interface ManagedBy {
    
    Class managedBy() default PPgG.class;
}
