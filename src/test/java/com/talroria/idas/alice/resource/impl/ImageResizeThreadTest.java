/*
 * Writes a solid red 160 by 80 PNG and calls ImageResizeThread's run directly on the test thread,
 * so the resize is finished when run returns. The result must be a 40 by 40 image in the target
 * folder, with nothing left beside the source.
 */
package com.talroria.idas.alice.resource.impl;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageResizeThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resizesCentresOnWhiteAndMoves() throws Exception {
		BufferedImage src = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = src.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 160, 80);
		g.dispose();
		File file = tmp.newFile("logo.png");
		ImageIO.write(src, "png", file);
		File dirTo = tmp.newFolder("out");

		new ImageResizeThread(file, dirTo, 40, 40).run();

		File resized = new File(dirTo, "logo.png_40_40");
		assertTrue(resized.exists());
		assertFalse(new File(file.getPath() + "_40_40").exists());
		BufferedImage img = ImageIO.read(resized); // JPEG
		assertEquals(40, img.getWidth());
		assertEquals(40, img.getHeight());
		// Scaling 160×80 to fit 40 wide gives 40×20, so white bands of 10 rows are expected above
		// and below. Row 2 lies in the top band and row 20 in the red middle. The loose colour
		// thresholds allow for JPEG error.
		Color top = new Color(img.getRGB(20, 2)), mid = new Color(img.getRGB(20, 20));
		assertTrue(top.getRed() > 230 && top.getGreen() > 230 && top.getBlue() > 230);
		assertTrue(mid.getRed() > 200 && mid.getGreen() < 60 && mid.getBlue() < 60);
	}
}
