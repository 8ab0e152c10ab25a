package jaltebex;

// A callback that ModelLoadTask hands on; its work is reached only through hidden call sites.
class R56r {
    final ModelLoadTask outer;

    R56r(ModelLoadTask outer) {
        this.outer = outer;
    }
}
