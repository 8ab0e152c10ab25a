package jaltebex;

public @interface ManagedBy {
   Class managedBy() default dod5.class;
}
