/*
 * Launches the bootstrap through Main.main and finds the window it opened by comparing the frame
 * list before and after the call. Each test calls start once, which stores the new frame in the
 * shared field started so the after-each hook can dispose it. The first test checks the window's
 * size, title and undecorated state, then compares every painted pixel with bg.png; the other two
 * check visibility for a given argument.
 */
package fr.soldania.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// Starts the bootstrap as a user does, through Main.main, under a display (Xvfb in .ci/run).
class MainTest {

    private JFrame started;

    private JFrame start(String... args) throws Exception {
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Main.main(args);
        // The empty runnable returns only after the event-queue work that main posted has run, so
        // its frame exists before the scan.
        SwingUtilities.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            if (!before.contains(frame)) {
                // If several new frames appear, the last one in getFrames order is kept.
                started = (JFrame) frame;
            }
        }
        return started;
    }

    @AfterEach
    void close() {
        started.dispose();
    }

    @Test
    void withoutArgumentShowsTheUndecoratedWindowPaintingItsBackground() throws Exception {
        JFrame window = start();
        assertTrue(window.isVisible());
        assertTrue(window.isUndecorated());
        assertEquals(450, window.getWidth());
        assertEquals(230, window.getHeight());
        assertEquals("Bootstrap SoldaNia", window.getTitle());

        BufferedImage background = ImageIO.read(Main.class.getResource("/fr/soldania/ressources/bootstrap/bg.png"));
        BufferedImage painted = new BufferedImage(450, 230, BufferedImage.TYPE_INT_RGB);
        // Paints on the event thread into a 450 by 230 image, the same size the test expects, so
        // each pixel can be checked.
        SwingUtilities.invokeAndWait(() -> window.getContentPane().paint(painted.getGraphics()));
        for (int x = 0; x < 450; x++) {
            for (int y = 0; y < 230; y++) {
                assertEquals(background.getRGB(x, y), painted.getRGB(x, y), "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void updatedArgumentShowsTheWindow() throws Exception {
        assertTrue(start("updated").isVisible());
    }

    @Test
    void otherArgumentKeepsTheWindowHidden() throws Exception {
        assertFalse(start("other").isVisible());
    }
}
