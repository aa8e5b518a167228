/*
 * Makes a thumbnail of an exact size. resize shrinks the image to fit inside the box while keeping
 * its aspect ratio, pastes it centred on a white canvas, and writes the result as JPEG beside the
 * source. The shrinking is a separable Lanczos filter: calContrib builds a weight table from the
 * width ratio, horizontalFiltering resamples columns, and verticalFiltering resamples rows using
 * the same table. The table and size fields are instance state rebuilt on each call, so one
 * instance cannot resize two images at the same time.
 */
package com.talroria.idas.alice.resource.impl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ImageResizer {
	/**
	 * Number of lobes in the Lanczos window; it is also the divisor in lanczos.
	 */
	private static final double SUPPORT = 3.0;
	private static final double PI = 3.14159265358978;

	private int width;
	/**
	 * Kernel radius in source pixels. nDots is the full tap count; contrib holds the raw weights,
	 * normContrib the weights scaled to sum to 1, and tmpContrib the weights rescaled over a
	 * window cut off at an image edge.
	 */
	private int nHalfDots;
	private int nDots;
	private int scaleWidth;
	private double[] contrib;
	private double normContrib[];
	private double[] tmpContrib;

	public File resize(File file, int targetWidth, int targetHeight) throws Exception {
		BufferedImage srcImage = ImageIO.read(file);
		int imageWidth = srcImage.getWidth(null);
		int imageHeight = srcImage.getHeight(null);
		
		if (imageWidth > 0 && imageHeight > 0) {
			// 原图片宽高比 大于等于 目标宽高比
			if ((long) imageWidth * targetHeight >= (long) targetWidth * imageHeight) {
				if (imageWidth > targetWidth) {
					imageHeight = (imageHeight * targetWidth) / imageWidth;
					imageWidth = targetWidth;
				}
			} else {
				if (imageHeight > targetHeight) {
					imageWidth = (imageWidth * targetHeight) / imageHeight;
					imageHeight = targetHeight;
				}
			}
		}
		
		// 先缩放
		BufferedImage zoomOut = imageZoomOut(srcImage, imageWidth, imageHeight);
		// 再居中显示
		BufferedImage fillWhite = fillWhite(targetWidth, targetHeight, zoomOut);
		
		// The output name appends "_width_height" to the source path, so "a.jpg" becomes
		// "a.jpg_200_200", and the file is JPEG whatever the source format was.
		File resized = new File(file.getCanonicalPath() + "_" + targetWidth + "_" + targetHeight);
		ImageIO.write(fillWhite, "JPEG", resized);
		return resized;
		
	}

	private BufferedImage fillWhite(int targetWidth, int targetHeight, BufferedImage srcImage) {
		// TYPE_INT_RGB has no alpha channel, so the canvas is fully opaque and white.
		BufferedImage res = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = res.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, targetWidth, targetHeight);

        // 宽度占满时垂直居中，否则水平、垂直都居中
        if (targetWidth == srcImage.getWidth(null))
            g.drawImage(srcImage, 0, (targetHeight - srcImage.getHeight(null)) / 2,
                    srcImage.getWidth(null), srcImage.getHeight(null), Color.WHITE, null);
        else
            g.drawImage(srcImage, (targetWidth - srcImage.getWidth(null)) / 2, (targetHeight - srcImage.getHeight(null)) / 2,
                    srcImage.getWidth(null), srcImage.getHeight(null), Color.WHITE, null);

        g.dispose();
        return res;
	}

	private BufferedImage imageZoomOut(BufferedImage src, int nW, int nH) {
		// Both fields must be set before calContrib reads them; the vertical pass uses this same
		// width-based table.
		width = src.getWidth();
		scaleWidth = nW;

		calContrib();
		BufferedImage pass1 = horizontalFiltering(src, nW);

		return verticalFiltering(pass1, nH);
	}

	private double lanczos(int i, int inWidth, int outWidth, double Support) {
		// x = i * out/in * PI. Callers pass only i >= 1, so x is never zero and the sin(x)/x terms
		// stay defined.
		double x = i * 1.0 * outWidth / inWidth;

		x *= PI;
		return Math.sin(x) / x * Math.sin(x / Support) / (x / Support);
	}

	private void calContrib() {
		int i;
		// The radius grows with the reduction factor. For example, 800 to 200 gives
		// (int)(800*3/200) = 12, so there are 25 taps.
		nHalfDots = (int) ((1.0 * width * SUPPORT / scaleWidth));
		nDots = nHalfDots * 2 + 1;
		try {
			contrib = new double[nDots];
			normContrib = new double[nDots];
			tmpContrib = new double[nDots];
		} catch (Exception e) {
			System.out.println("init   contrib,normContrib,tmpContrib" + e);
		}
		double weight = 0;

		// The centre tap has weight 1, the right half comes from lanczos, and the left half
		// mirrors it. The total 2*sum+1 then scales normContrib so its taps add up to 1.
		contrib[nHalfDots] = 1.0;

		weight = 0.0;
		for (i = 1; i <= nHalfDots; ++i) {
			contrib[nHalfDots + i] = lanczos(i, width, scaleWidth, SUPPORT);

			weight += contrib[nHalfDots + i];
		}

		for (i = nHalfDots - 1; i >= 0; --i) {
			contrib[i] = contrib[nHalfDots * 2 - i];
		}

		weight = weight * 2 + 1.0;

		for (i = 0; i <= nHalfDots; ++i) {
			normContrib[i] = contrib[i] / weight;
		}

		for (i = nHalfDots + 1; i < nDots; ++i) {
			normContrib[i] = normContrib[nHalfDots * 2 - i];
		}
	}

	/**
	 * Rescales only the taps from start to stop, so a window cut short at the image border still
	 * sums to 1 and edge pixels keep their brightness.
	 */
	private void calTempContrib(int start, int stop) {
		int i;
		double weight = 0.0;

		for (i = start; i <= stop; ++i) {
			weight += contrib[i];
		}

		for (i = start; i <= stop; ++i) {
			tmpContrib[i] = contrib[i] / weight;
		}
	}

	private int horizontalFilter(BufferedImage imgSrc, int startPos, int stopPos, int start, int stop, int y,
			double[] pContrib) {
		double r = 0.0, g = 0.0, b = 0.0;
		int clrCurrent;

		// i walks the source pixels while j walks the matching taps of the weight table, starting
		// at the offset found by the caller.
		for (int i = startPos, j = start; i <= stopPos; ++i, ++j) {

			clrCurrent = imgSrc.getRGB(i, y);

			r += getRedValue(clrCurrent) * pContrib[j];
			g += getGreenValue(clrCurrent) * pContrib[j];
			b += getBlueValue(clrCurrent) * pContrib[j];
		}

		// 处理越界
		r = clip((int) r);
		g = clip((int) g);
		b = clip((int) b);

		return comRGB((int) r, (int) g, (int) b);
	}

	private BufferedImage horizontalFiltering(BufferedImage imgSrc, int cx) {
		int startPos, stopPos;
		int start, stop;

		int iOldX;
		int iWidth = imgSrc.getWidth();

		int iHeight = imgSrc.getHeight();
		BufferedImage imgDest = new BufferedImage(cx, iHeight, BufferedImage.TYPE_INT_RGB);

		for (int x = 0; x < cx; ++x) {

			// Maps each output column to the nearest source column. For example, x = 10 with 800
			// to 200 gives (int)(40 + 0.5) = 40.
			iOldX = (int) (x * 1.0 * iWidth / cx + 0.5);

			startPos = iOldX - nHalfDots;
			if (startPos < 0) {
				// For a window cut off at the left edge, with iOldX = 5 and a radius of 12,
				// startPos becomes 0 and start becomes 7, so tap 7 lines up with column 0.
				start = nHalfDots - iOldX;
				startPos = 0;
			} else
				start = 0;
			stopPos = iOldX + nHalfDots;
			if (stopPos > iWidth - 1) {
				stop = nHalfDots + iWidth - 1 - iOldX;
				stopPos = iWidth - 1;
			} else
				stop = nHalfDots * 2;
			
			// Only a cut-off window needs the rescaled tmpContrib; a full window uses normContrib
			// directly.
			if (start > 0 || stop < nDots - 1) {
				calTempContrib(start, stop);
				for (int y = 0; y < iHeight; ++y) {
					
					imgDest.setRGB(x, y, horizontalFilter(imgSrc, startPos, stopPos, start, stop, y, tmpContrib));

				}

			} else {
				for (int y = 0; y < iHeight; ++y) {

					imgDest.setRGB(x, y, horizontalFilter(imgSrc, startPos, stopPos, start, stop, y, normContrib));

				}
			}
		}

		return imgDest;
	}

	private int verticalFilter(BufferedImage pImg, int startPos, int stopPos, int start, int stop, int x,
			double[] pContrib) {
		double r = 0.0, g = 0.0, b = 0.0;
		double weight = 0.0;
		int clrCurrent;

		for (int i = startPos, j = start; i <= stopPos; ++i, ++j) {

			clrCurrent = pImg.getRGB(x, i);

			weight = pContrib[j];
			r += getRedValue(clrCurrent) * weight;
			g += getGreenValue(clrCurrent) * weight;
			b += getBlueValue(clrCurrent) * weight;
		}

		// 处理越界
		r = clip((int) r);
		g = clip((int) g);
		b = clip((int) b);

		return comRGB((int) r, (int) g, (int) b);
	}

	private BufferedImage verticalFiltering(BufferedImage srcImage, int cy) {
		int startPos, stopPos;
		int start, stop;
		int iOldY;
		int iWidth = srcImage.getWidth();
		int iHeight = srcImage.getHeight();
		BufferedImage imgDest = new BufferedImage(iWidth, cy, BufferedImage.TYPE_INT_RGB);

		for (int y = 0; y < cy; ++y) {

			// Same nearest-source mapping and edge handling as the horizontal pass, applied to
			// rows with the radius computed from the width ratio.
			iOldY = (int) (y * 1.0 * iHeight / cy + 0.5);

			startPos = iOldY - nHalfDots;
			if (startPos < 0) {
				start = nHalfDots - iOldY;
				startPos = 0;
			} else
				start = 0;
			stopPos = iOldY + nHalfDots;
			if (stopPos > iHeight - 1) {
				stop = nHalfDots + iHeight - 1 - iOldY;
				stopPos = iHeight - 1;
			} else
				stop = nHalfDots * 2;
			if (start > 0 || stop < nDots - 1) {
				calTempContrib(start, stop);
				for (int x = 0; x < iWidth; ++x) {
					imgDest.setRGB(x, y, verticalFilter(srcImage, startPos, stopPos, start, stop, x, tmpContrib));
				}
			} else {
				for (int x = 0; x < iWidth; ++x) {
					imgDest.setRGB(x, y, verticalFilter(srcImage, startPos, stopPos, start, stop, x, normContrib));
				}
			}
		}

		return imgDest;
	}

	private int clip(int x) {
		if (x > 255) {
			x = 255;
		} else if (x < 0) {
			x = 0;
		}

		return x;
	}

	private int comRGB(int r, int g, int b) {
		// Packs the channels as 0xRRGGBB with the alpha byte left at zero; the three getters below
		// undo this with masks and shifts.
		return (r << 16) + (g << 8) + b;
	}

	private int getBlueValue(int rgbValue) {
		rgbValue = rgbValue & 0xff;
		return rgbValue;
	}

	private int getGreenValue(int rgbValue) {
		rgbValue = rgbValue & 0xff00;
		rgbValue >>= 8;
		return rgbValue;
	}

	private int getRedValue(int rgbValue) {
		rgbValue = rgbValue & 0xff0000;
		rgbValue >>= 16;
		return rgbValue;

	}
}
