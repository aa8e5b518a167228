/*
 * Maps a tag's type attribute to an EfaceTag.Type and a matching checker, converts raw strings to
 * that type, and maps type names to Java type names. getTypeChecker records the type and date
 * pattern on the tag during parsing, and getTypedValue later relies on them.
 */
package com.talroria.idas.alice.eface.tag;

import com.talroria.idas.alice.core.lang.Dates;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.checker.CheckerDecorator;
import com.talroria.idas.alice.eface.checker.DateChecker;
import com.talroria.idas.alice.eface.checker.DecimalChecker;
import com.talroria.idas.alice.eface.checker.IntegerChecker;
import com.talroria.idas.alice.eface.checker.LongChecker;

public class TagTypeUtils {
	

	/**
	 * Converts according to the tag's stored type; STRING returns the input unchanged. Number or
	 * date parse errors are wrapped in EfaceException, and any type without a case here yields
	 * null.
	 */
	public static Object getTypedValue(EfaceTag tag, String value) {
		Object typedValue = value;
		try {
			switch (tag.getType()) {
			case INTEGER:
				typedValue = Integer.valueOf(value);
				break;
			case LONG:
				typedValue = Long.valueOf(value);
				break;
			case STRING:
				break;
			case DECIMAL:
				typedValue = Double.valueOf(value);
				break;
			case DATE:
				typedValue = Dates.parse(value, tag.getDateFormat());
				break;
			default:
				typedValue = null;
			}
		} catch (Exception e) {
			throw new EfaceException(e);
		}
		return typedValue;
	}

	/**
	 * Accepts capitalized or lowercase names, with int standing for Integer. A "Date:" prefix
	 * takes the trimmed rest as the pattern, so "Date: yyyyMMdd" gives yyyyMMdd. String sets the
	 * type but returns no checker, and any other value throws.
	 */
	public static CheckerDecorator getTypeChecker(EfaceTag tag, String type) {
		CheckerDecorator checker;
		if ("Integer".equals(type) || "int".equals(type)) {
			checker = new IntegerChecker();
			tag.setType(EfaceTag.Type.INTEGER);
		} else if ("Long".equals(type) || "long".equals(type)) {
			checker = new LongChecker();
			tag.setType(EfaceTag.Type.LONG);
		} else if ("String".equals(type) || "string".equals(type)) {
			tag.setType(EfaceTag.Type.STRING);
			checker = null;
		} else if ("Decimal".equals(type) || "decimal".equals(type)) {
			checker = new DecimalChecker();
			tag.setType(EfaceTag.Type.DECIMAL);
		} else if (type.startsWith("Date:")) {
			String datePattern = type.substring("Date:".length()).trim();
			checker = new DateChecker(datePattern);
			tag.setDateFormat(datePattern);
			tag.setType(EfaceTag.Type.DATE);
		} else
			throw new EfaceException(tag.getTagName() + "节点的type属性写法不正确" + type);
		return checker;
	}
	
	/**
	 * Decimal maps to Double. Only the bare word Date, without a pattern, maps to Date, and every
	 * other value falls back to String.
	 */
	public static String getTagType(String type) {
		String tagType = "String";
		if ("Decimal".equals(type) || "decimal".equals(type)) {
			tagType = "Double";
		} else if ("Integer".equals(type) || "int".equals(type)) {
			tagType = "Integer";
		} else if ("Long".equals(type) || "long".equals(type)) {
			tagType = "Long";
		} else if ("Date".equals(type)) {
			tagType = "Date";
		} 
		return tagType;
	}
}
