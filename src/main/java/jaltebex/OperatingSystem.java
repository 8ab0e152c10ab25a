package jaltebex;

// The operating systems the update steps tell apart.
public enum OperatingSystem {
    WINDOWS, LINUX
}
