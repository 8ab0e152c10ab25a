/*
 * Exposes one untyped source object for implementers such as GameReport.
 */
package jaltebex;

public interface Sourced {
    
    Object getSource();
}
