/*
 * Reads a character stream one physical line at a time through a BufferedReader and hands each
 * line to CSVLineReader for splitting. The caller owns closing.
 */
package com.talroria.idas.alice.core.lang;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * 逐行读CSV，每行由 CSVLineReader 拆分。
 */
public class CSVReader {
	private final BufferedReader reader;

	/**
	 * A single parser instance is reused for every line this reader returns.
	 */
	private final CSVLineReader lineReader = new CSVLineReader();

	public CSVReader(Reader reader) {
		this.reader = new BufferedReader(reader);
	}

	/** 下一行的各列，读完为null。 */
	public String[] readNext() throws IOException {
		String line = reader.readLine();
		// End of input is reported as null, which ends loops such as the one in
		// ErrorCodeMappingUpdate.
		return line == null ? null : lineReader.parseLine(line);
	}

	public void close() throws IOException {
		reader.close();
	}
}
