package jaltebex;

// A callback that ModelTask hands on; its work is reached only through hidden call sites.
class ImHQ {
    final ModelTask outer;

    ImHQ(ModelTask outer) {
        this.outer = outer;
    }
}
