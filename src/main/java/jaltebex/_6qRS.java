package jaltebex;

// A callback that ModelLoadTask hands on; its work is reached only through hidden call sites.
class _6qRS {
    final ModelLoadTask outer;

    _6qRS(ModelLoadTask outer) {
        this.outer = outer;
    }
}
