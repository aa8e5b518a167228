/*
 * Stand-in for com.swetake.util.Qrcode (the Swetake QR code library, served by no registry):
 * only the members common.TwoDimensionCode calls. The matrix is computed by ZXing's encoder.
 */
package com.swetake.util;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

public class Qrcode {

	private char errorCorrect = 'M';
	private char encodeMode = 'B';
	private int version = 0;

	public void setQrcodeErrorCorrect(char errorCorrect) {
		this.errorCorrect = errorCorrect;
	}

	public void setQrcodeEncodeMode(char encodeMode) {
		this.encodeMode = encodeMode;
	}

	public void setQrcodeVersion(int version) {
		this.version = version;
	}

	/** Modules of the symbol, true for dark, indexed [x][y]; version 0 picks the smallest that fits. */
	public boolean[][] calQrcode(byte[] data) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// With no character-set hint ZXing writes ISO-8859-1 (one char a byte) and no ECI header,
		// so the symbol carries the given bytes unchanged, as the Swetake encoder does.
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		ByteMatrix matrix;
		try {
			// encodeMode only feeds the error message. ZXing picks the mode from the content,
			// unlike Swetake, which encodes in the mode that was set.
			matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1),
					ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect)), hints).getMatrix();
		} catch (WriterException e) {
			throw new IllegalArgumentException("mode " + encodeMode + ": " + e.getMessage(), e);
		}
		boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				modules[x][y] = matrix.get(x, y) == 1;
			}
		}
		return modules;
	}
}
