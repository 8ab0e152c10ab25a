package jaltebex;

// The data of a ViewHost, built from its bindings; its work is reached only through hidden call sites.
public class DataStore {
    final Binding[] bindings;

    public DataStore(Binding[] bindings) {
        this.bindings = bindings;
    }
}
