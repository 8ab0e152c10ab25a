package jaltebex;

// A callback that ModelTask hands on; its work is reached only through hidden call sites.
class kLnV {
    final ModelTask outer;

    kLnV(ModelTask outer) {
        this.outer = outer;
    }
}
