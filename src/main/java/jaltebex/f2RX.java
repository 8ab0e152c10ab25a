package jaltebex;

// A callback that ModelLoadTask hands on; its work is reached only through hidden call sites.
class f2RX {
    final ModelLoadTask outer;

    f2RX(ModelLoadTask outer) {
        this.outer = outer;
    }
}
