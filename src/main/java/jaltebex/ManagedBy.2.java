package jaltebex;

public @interface ManagedBy
{
  Class managedBy() default N5Ub.class;
}
