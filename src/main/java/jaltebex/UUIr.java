package jaltebex;

// A callback that DownloadTask hands on; its work is reached only through hidden call sites.
class UUIr {
    final DownloadTask outer;

    UUIr(DownloadTask outer) {
        this.outer = outer;
    }
}
