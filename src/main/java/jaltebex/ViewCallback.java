package jaltebex;

// The callback ViewHost hands to its action; its work is reached only through hidden call sites.
class ViewCallback {
    final ViewHost owner;

    ViewCallback(ViewHost owner) {
        this.owner = owner;
    }
}
