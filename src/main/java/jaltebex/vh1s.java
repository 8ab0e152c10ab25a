package jaltebex;

// An event handler: NS7m and OLoB implement it.
public interface vh1s {

    void handleEvent(bfGK event);
}
