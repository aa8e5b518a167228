/*
 * Runnable that resizes one image file to the given box with ImageResizer and then moves the
 * resulting file into the target directory, logging each stage.
 */
package com.talroria.idas.alice.resource.impl;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageResizeThread implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(ImageResizeThread.class);
	private final File file;
	private final File dirTo;
	private final int width;
	private final int height;

	public ImageResizeThread(File file, File dirTo, int width, int height) {
		super();
		this.file = file;
		this.dirTo = dirTo;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		ImageResizer imageResizer = new ImageResizer();
		
		try {
			logger.info("切图开始：" + width + "-" + height);
			File resized = imageResizer.resize(file, width, height);
			logger.info("新图名称：" + resized.getName());
			logger.info("切图结束" + width + "-" + height);
			logger.info("移图开始" + width + "-" + height);
			// With createDestDir false the target directory must already exist, or moveToDirectory
			// throws and the resized file stays next to the source. Any exception is printed and
			// swallowed, so run always returns normally.
			FileUtils.moveToDirectory(resized, dirTo, false);
			logger.info("移图结束" + width + "-" + height);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
