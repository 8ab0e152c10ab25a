package jaltebex;

// A callback that ModelLoadTask hands on; its work is reached only through hidden call sites.
class IeGt {
    final ModelLoadTask outer;

    IeGt(ModelLoadTask outer) {
        this.outer = outer;
    }
}
