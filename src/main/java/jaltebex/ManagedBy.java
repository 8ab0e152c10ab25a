package jaltebex;

public @interface ManagedBy {
    
    Class managedBy() default _8sw0.class;
}
