package jaltebex;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

// The bootstrap window's content pane: paints its image over the whole panel.
public class ImagePanel extends JPanel {

    private BufferedImage image;

    public ImagePanel() {
    }

    public void setImage(BufferedImage image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
