package jaltebex;

// An empty supertype of the event and source interfaces.
public interface _3pXo {
}
