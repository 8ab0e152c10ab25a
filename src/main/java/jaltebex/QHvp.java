package jaltebex;

// A callback that DownloadTask hands on; its work is reached only through hidden call sites.
class QHvp {
    final DownloadTask outer;

    QHvp(DownloadTask outer) {
        this.outer = outer;
    }
}
