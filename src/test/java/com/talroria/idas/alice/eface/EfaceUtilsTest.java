/*
 * Unit checks for the eface helpers. They cover dotted-path access in EfaceMap, range parsing and
 * membership, per-type value comparators, name conversion, reflective object creation from class
 * specs, XML text extraction and formatting, and nested property lookup.
 */
package com.talroria.idas.alice.eface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talroria.idas.alice.core.exception.InvalidExpressionException;
import com.talroria.idas.alice.eface.base.ValueComparator;
import com.talroria.idas.alice.eface.beancreator.UpperUnderLineNameConverter;
import com.talroria.idas.alice.eface.converter.DecimalConverter;
import com.talroria.idas.alice.eface.converter.IntegerConverter;
import com.talroria.idas.alice.eface.converter.StringConverter;
import com.talroria.idas.alice.eface.engine.EfaceMap;
import com.talroria.idas.alice.eface.range.Range;
import com.talroria.idas.alice.eface.range.RangeParser;
import com.talroria.idas.alice.eface.tag.EfaceTag;
import com.talroria.idas.alice.eface.util.ExtraInfoUtils;
import com.talroria.idas.alice.eface.util.PropUtils;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EfaceUtilsTest {

    @Test
    public void efaceMapDottedPaths() {
        EfaceMap m = new EfaceMap();
        // "[]" in a put path appends a new list element on each put, so three puts give three
        // entries under a.b.
        m.put("a.b[].c", "1");
        m.put("a.b[].c", 2);
        m.put("a.b[].c", 3.5);
        m.put("a.n", "7");
        // Index 0 is first and -1 is last, and each getter converts the stored value, for example
        // "1" to Integer 1.
        assertEquals(Integer.valueOf(1), m.getInt("a.b[0].c"));
        assertEquals(Long.valueOf(2), m.getLong("a.b[1].c"));
        assertEquals(Double.valueOf(3.5), m.getDouble("a.b[-1].c"));
        assertEquals(3, m.getList("a.b").size());
        assertEquals("7", m.getStr("a.n"));
        // An index past the end or a missing path gives null rather than an exception.
        assertNull(m.get("a.b[3].c"));
        assertNull(m.get("x.y.z"));
        // newMap creates a nested map under the key and returns it for filling.
        m.newMap("d").put("e", "f");
        assertEquals("f", m.getMap("d").get("e"));
    }

    @Test
    public void rangeParserAndRanges() {
        // The text holds four ranges: 1~5 closed, 9 alone with spaces trimmed, 20~ open above, and
        // ~-3 open below. Bounds are inclusive, so 1, 5, 20 and -3 are in, while 0, 6, 19 and -2
        // are out.
        Range[] r = RangeParser.parse("1~5, 9 ,20~,~-3", IntegerConverter.getInstance());
        assertEquals(Range.RangeType.START_END, r[0].getRangeType());
        for (int v : new int[]{1, 5, 9, 20, 999, -3}) {
            assertTrue(v + "", Range.inRange(r, v, IntegerConverter.getInstance()));
        }
        for (int v : new int[]{0, 6, 19, -2}) {
            assertFalse(v + "", Range.inRange(r, v, IntegerConverter.getInstance()));
        }
        // The upper bound 1.5 is inclusive for decimals too, and the value may be passed as a
        // string.
        assertTrue(Range.inRange(RangeParser.parse("0.5~1.5", DecimalConverter.getInstance()), "1.5", DecimalConverter.getInstance()));
        // The empty entry between the commas becomes an allowed empty string.
        Range[] s = RangeParser.parse("A,,B", StringConverter.getInstance());
        assertTrue(Range.inRange(s, "", StringConverter.getInstance()));
        assertFalse(Range.inRange(s, "C", StringConverter.getInstance()));
        try {
            // A lone ~ raises InvalidExpressionException. The AssertionError thrown on acceptance
            // is not caught by that handler.
            RangeParser.parse("1,~", IntegerConverter.getInstance());
            throw new AssertionError();
        } catch (InvalidExpressionException e) {
            assertTrue(e.getMessage().contains("不允许独立的~符号"));
        }
    }

    @Test
    public void comparatorsTakeMaxThenMin() {
        for (EfaceTag.Type t : new EfaceTag.Type[]{EfaceTag.Type.INTEGER, EfaceTag.Type.LONG, EfaceTag.Type.DECIMAL}) {
            // check takes the larger value first. Comparing "10" with "2" as text would put 10
            // first, so this case shows the numeric types compare numerically.
            assertTrue(t + "", ValueComparator.COMPARATORS[t.ordinal()].check("10", "2"));
            assertFalse(t + "", ValueComparator.COMPARATORS[t.ordinal()].check("2", "10"));
        }
        assertTrue(ValueComparator.COMPARATORS[EfaceTag.Type.STRING.ordinal()].check("b", "a"));
    }

    @Test
    public void helpers() {
        // Upper-case underscore names become camel case. Doubled and trailing underscores leave no
        // mark, so CUST__NO_ gives custNo.
        assertEquals("custName", new UpperUnderLineNameConverter().convert("CUST_NAME"));
        assertEquals("custNo", new UpperUnderLineNameConverter().convert("CUST__NO_"));
        // Class specs are separated by spaces, and each may carry arguments in parentheses; the
        // HashMap here has none.
        List<Object> objs = ExtraInfoUtils.createObjects("com.talroria.idas.alice.eface.SkuValidator(A, B) java.util.HashMap");
        assertTrue(objs.get(1) instanceof Map);
        // The "(Q)" argument reaches the validator as its prefix list, so Q1 passes, and a null
        // tag is fine because the tag is read only on failure.
        SkuValidator v = (SkuValidator) ExtraInfoUtils.createObject("com.talroria.idas.alice.eface.SkuValidator(Q)");
        v.validate(null, "Q1", null, null);
        // The inner text comes back trimmed.
        assertEquals("x", XmlUtils.getInnerTextFastly("<a><b> x </b></a>", "b"));
        // prettyFormat indents nested elements by two spaces; the XML declaration is stripped
        // before comparing.
        assertEquals("<a>\n  <b>1</b>\n</a>", XmlUtils.prettyFormat(XmlUtils.getDocument("<a><b>1</b></a>")).trim().replaceAll("^<\\?xml.*\\?>\\s*", ""));
        Map<String, Object> nested = Map.of("p", Map.of("q", new PayResult()));
        // getNestedProperty2 returns a pair of the value and whether the path resolved, so a found
        // but null retCode gives null and true.
        assertArrayEquals(new Object[]{null, true}, new Object[]{PropUtils.getNestedProperty2(nested, "p.q.retCode").getFirst(),
                PropUtils.getNestedProperty2(nested, "p.q.retCode").getSecond()});
        // The missing key z stops the path, so the second element is false.
        assertEquals(false, PropUtils.getNestedProperty2(nested, "p.z.retCode").getSecond());
    }
}
