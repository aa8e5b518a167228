/*
 * Loads CSV resources into Properties, using the trimmed first cell of each row as the key; the
 * reader is closed in finally even if parsing fails.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.Config;
import com.talroria.idas.alice.config.base.LinkConfigResources;
import com.talroria.idas.alice.core.lang.CSVReader;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;

@LinkConfigResources (extension="csv")
public class CsvConfig extends Config{

	@Override
	protected Properties loadConfigImpl(InputStream inputStream)throws IOException {
		Properties props = new Properties();
		CSVReader reader = null;
		String[] nextLine;
		try{
			reader = new CSVReader(new InputStreamReader(inputStream));
			while((nextLine = reader.readNext()) != null){
				// Rows with fewer than two cells are skipped. A two-cell row stores its trimmed
				// second cell as a string; a wider row stores the whole row array, key cell
				// included.
				if(nextLine.length >= 2){
					setValue(props, nextLine.length == 2? Strings.trim(nextLine[1]) : nextLine, Strings.trim(nextLine[0]));
				}
			}
		}finally{
			if(reader != null){
				reader.close();
			}
		}
		return props;
	}
	
	// Repeated keys accumulate: the first value is stored as is, a second turns the entry into an
	// ArrayList of both, and later ones are appended. Rows a,1 and a,2 give a = [1, 2].
	private void setValue(Properties props,Object value,String key){
		if(!props.containsKey(key)){
			props.put(key, value);
			return;
		}
		Object oldValue = props.get(key);
		if(oldValue instanceof ArrayList<?>){
			@SuppressWarnings("unchecked")
			ArrayList<Object> listValue = (ArrayList<Object>)oldValue;
			listValue.add(value);
			props.put(key, listValue);
		}else{
			ArrayList<Object> listValue = new ArrayList<Object>();
			listValue.add(oldValue);
			listValue.add(value);
			props.put(key, listValue);
		}
	}
}
