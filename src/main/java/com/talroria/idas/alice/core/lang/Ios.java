/*
 * Stream helpers over commons-io and InOutUtils, with text read as UTF-8.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.util.InOutUtils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 输入输出工具（UTF-8）。
 */
public abstract class Ios {
	/**
	 * The platform's separator, "\n" or "\r\n", not a fixed value.
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	public static void closeQuietly(Closeable closeable) {
		IOUtils.closeQuietly(closeable);
	}

	public static int copy(InputStream in, OutputStream out) throws IOException {
		// IOUtils.copy returns -1 when more than Integer.MAX_VALUE bytes were copied; it leaves
		// both streams open.
		return IOUtils.copy(in, out);
	}

	/** Reads and closes the stream (UTF-8). */
	@SuppressWarnings("unchecked")
	public static List<String> readLines(InputStream in) {
		return InOutUtils.readLines(in);
	}

	public static InputStream toInputStream(String s) {
		// Encodes the string as UTF-8 bytes in memory.
		return IOUtils.toInputStream(s, StandardCharsets.UTF_8);
	}

	/** Reads and closes the stream (UTF-8). */
	public static String toString(InputStream in) {
		return InOutUtils.readFileToString(in);
	}
}
