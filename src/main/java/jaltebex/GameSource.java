/*
 * Joins _3pXo and wBO7; its only own member is a constant false flag.
 */
package jaltebex;

public interface GameSource extends _3pXo, wBO7 {
    
    public static boolean assertionsDisabled = false;
    
}
