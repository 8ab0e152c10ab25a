package jaltebex;

// A callback that ModelTask hands on; its work is reached only through hidden call sites.
class hHyc {
    final ModelTask outer;

    hHyc(ModelTask outer) {
        this.outer = outer;
    }
}
