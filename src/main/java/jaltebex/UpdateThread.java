package jaltebex;

import javax.swing.JFrame;

// The bootstrap's update thread. It runs ModelLoadTask, the first update step; the later steps are reached from
// its hidden call sites, which fail at run time with NoSuchMethodError.
public class UpdateThread extends Thread {

    final JFrame window;
    final ImagePanel panel;
    final String[] args;

    public UpdateThread(JFrame window, ImagePanel panel, String[] args) {
        this.window = window;
        this.panel = panel;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            new ModelLoadTask(this).call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
