/*
 * Splits one line of comma-separated text into trimmed fields. A double-quoted section keeps its
 * separators inside the field.
 */
package com.talroria.idas.alice.core.lang;

import java.util.ArrayList;
import java.util.List;

public class CSVLineReader {
	public final static char DEFAULT_QUOTE_CHARACTER='"';
	public final static char DEFAULT_SEPARATOR=',';

	private char separator ;
	
	private char quotechar ;
	public CSVLineReader(){
		separator=DEFAULT_SEPARATOR;
		quotechar=DEFAULT_QUOTE_CHARACTER;
	}
	public String[] parseLine(String readLine) {
		List<String> values = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inQuotes = false;
		{
			for (int i = 0; i < readLine.length(); i++) {
				char ch = readLine.charAt(i);
				if (ch == quotechar) {
					// Inside quotes a doubled quote stands for one literal quote, so "x""y",z
					// gives the fields x"y and z.
					if (inQuotes && readLine.length()>i+1 &&
							readLine.charAt(i+1)==quotechar){
						sb.append(readLine.charAt(i+1));
						i++;
						continue;
					}
					// Opening and closing quotes only toggle the state and are not added to the
					// field, unless the check below keeps the quote as text.
					inQuotes = !inQuotes;
					// the tricky case of an embedded quote in the middle: a,bc""d,ef,gh
					if(i>2 && readLine.charAt(i-1)!=separator && readLine.length()>i+1 &&
							readLine.charAt(i+1)!=separator
					) {
						sb.append(ch);
					}
				} else if (ch == separator && !inQuotes) {
					// Each field is trimmed, so spaces around separators are dropped.
					values.add(sb.toString().trim());
					sb = new StringBuilder(); 
				} else {
					sb.append(ch);
				}
			}
		}
		// The last field has no trailing separator and is added here, so an empty line gives one
		// empty field.
		values.add(sb.toString().trim());

		return values.toArray(new String[]{});
	}

}
