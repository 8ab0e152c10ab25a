package jaltebex;

// The operating systems the update steps tell apart.
public enum _7rgc {
    WINDOWS, LINUX
}
