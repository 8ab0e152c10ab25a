package jaltebex;

// An action that ViewHost runs; its work is reached only through hidden call sites.
public interface Action {
}
