/*
 * Picks one entry from a split string array, trimmed, falling back to a default when the index is
 * out of range.
 */
package com.talroria.idas.alice.core.util;

public class ParamsUtils {
	
	public static String getStr(String[] strList, int index, String defStr) {
		if(strList != null && strList.length > index) {
			return strList[index].trim();
		}
		return defStr;
	}
	/**
	 * Unparsable text such as "abc" also yields defInt, because the NumberFormatException is
	 * swallowed.
	 */
	public static int getInt(String[] strList, int index, int defInt) {
		int result = defInt;
		try {
			if(strList != null && strList.length > index) {
				result = Integer.parseInt(strList[index].trim());
			} 
		} catch (NumberFormatException e) {
		}
		return result;
	}
}
