/*
 * Declares one method that takes a Runnable task and an _8j5f handler.
 */
package jaltebex;

public interface Dispatcher {
    
    void action(Runnable task, _8j5f handler);
}
