package jaltebex;

import java.io.File;
import java.net.URL;

// A download of a URL into a file, shown on a progress bar; its work is reached only through hidden call sites.
class FileDownload {
    final URL url;
    final File file;
    final ImageProgressBar progressBar;

    FileDownload(URL url, File file, ImageProgressBar progressBar) {
        this.url = url;
        this.file = file;
        this.progressBar = progressBar;
    }
}
