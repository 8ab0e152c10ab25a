/*
 * Builds a borderless 450 by 230 bootstrap window whose content pane is an image panel painted
 * with a background image read from the classpath. It then passes the window, panel and
 * command-line arguments to an update thread and starts it. The main method returns right after,
 * while closing the window ends the process through exit-on-close.
 */
package fr.soldania.core;

import jaltebex.BootstrapConstants;
import jaltebex.ImagePanel;
import jaltebex.UpdateThread;

import java.awt.Dimension;
import java.awt.FontFormatException;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Amorce principale du lanceur Minecraft
 *
 */
public class Main {

	/**
	 * Point d'entrée de l'amorce
	 */
	public static void main(String[] args) throws IOException, URISyntaxException, FontFormatException {
		JFrame window = new JFrame();
		window.setSize(new Dimension(450, 230));
		window.setTitle("Bootstrap SoldaNia");
		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		window.setIconImage(new ImageIcon(BootstrapConstants.ICON).getImage());
		window.setUndecorated(true);
		// Centres on screen, so it must follow setSize, because centring uses the current size.
		window.setLocationRelativeTo(null);
		ImagePanel panel = new ImagePanel();
		panel.setImage(ImageIO.read(Main.class.getResourceAsStream("/fr/soldania/ressources/bootstrap/bg.png")));
		window.setContentPane(panel);
		// Fenêtre affichée sans argument ou quand le premier argument vaut "updated"
		if(args.length == 0 || (args.length > 0 && args[0].equals("updated"))) window.setVisible(true);
		System.out.println("Starting boostrap...");
		// The thread gets the frame even when it stays hidden.
		UpdateThread downloader = new UpdateThread(window, panel, args);
		downloader.start();
	}
	
}
