/*
 * Round-trips a QR code: encodes a URL with non-ASCII text to PNG with TwoDimensionCode, puts it
 * on a white page and decodes it with ZXing's QRCodeReader. It expects the exact original string
 * back.
 */
package com.talroria.idas.alice.common;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class TwoDimensionCodeTest {

	@Test
	public void encodedPngDecodesToContent() throws Exception {
		// UTF-8 bytes beyond ASCII read back unchanged only when no ECI header claims another charset
		String content = "http://127.0.0.1/alice?id=42&q=Grüße aus Köln – 東京";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TwoDimensionCode.encoderQRCode(content, out, "png", 5);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		// Pins the width the encoder gives this content at size 5.
		assertEquals(115, img.getWidth());
		// shown on a white page: transparent background and a quiet zone around it
		int size = img.getWidth() + 24;
		BufferedImage page = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size, size);
		g.drawImage(img, 12, 12, null);
		g.dispose();
		// Reads packed RGB ints row by row, the layout RGBLuminanceSource expects.
		int[] rgb = page.getRGB(0, 0, size, size, null, 0, size);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(size, size, rgb)));
		assertEquals(content, new QRCodeReader().decode(bitmap).getText());
	}
}
