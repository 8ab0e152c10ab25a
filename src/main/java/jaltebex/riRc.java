package jaltebex;

// A callback that DownloadTask hands on; its work is reached only through hidden call sites.
class riRc {
    final DownloadTask outer;

    riRc(DownloadTask outer) {
        this.outer = outer;
    }
}
