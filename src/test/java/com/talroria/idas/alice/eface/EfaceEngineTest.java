/*
 * Tests the template-driven engine in both directions: writing XML from a map or bean, and reading
 * XML into a bean or EfaceMap. IOrder points EngineFactory at the eface/order templates. order()
 * builds a valid request and puts a "user" entry into ThreadContext, which clear() removes after
 * each test. The rule tests break one field of that valid map and expect an EfaceException with a
 * given message fragment. The remaining tests build small engines from inline templates to cover
 * flag blocks, hook classes, truncation of repeated values, mapped-out blocks and template errors.
 */
package com.talroria.idas.alice.eface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talroria.idas.alice.core.lang.ThreadContext;
import com.talroria.idas.alice.eface.base.Callback;
import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.EfaceProcessor;
import com.talroria.idas.alice.eface.base.Interceptor;
import com.talroria.idas.alice.eface.base.TemplatePath;
import com.talroria.idas.alice.eface.base.ValueCreator;
import com.talroria.idas.alice.eface.base.ValueMapper;
import com.talroria.idas.alice.eface.engine.EfaceEngine;
import com.talroria.idas.alice.eface.engine.EfaceMap;
import com.talroria.idas.alice.eface.engine.EngineFactory;
import com.talroria.idas.alice.eface.engine.XmlBaseEngine;
import com.talroria.idas.alice.eface.tag.EfaceTag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class EfaceEngineTest {

    /**
     * EngineFactory.getEngine(IOrder.class) finds its templates through this path.
     */
    @TemplatePath("eface/order")
    public interface IOrder {
    }

    /**
     * Derives SerialNo from the top-level map, so OrderNo O1234 gives SN-O1234 in the written
     * message.
     */
    public static class Serial implements ValueCreator {
        public Object create(Object topObject, EfaceTag tag) {
            return "SN-" + ((Map<?, ?>) topObject).get("OrderNo");
        }
    }

    /** Caller hooks: records what the engine hands them, maps values, swallows exceptions. */
    public static class Hooks implements EfaceProcessor, Interceptor, ValueMapper, Callback {
        /**
         * The log is static and shared by every Hooks instance the engine creates, so the test
         * clears it before use.
         */
        static final List<String> LOG = new ArrayList<>();

        /**
         * The target is null when this runs as preprocessor and holds the finished XML when it
         * runs as processor, as the expected log shows.
         */
        public void process(XmlBaseEngine e, Object top, EfaceTag root, String target, Direction d) {
            LOG.add(root.getTagName() + ":" + target);
        }

        public Target getTarget() {
            return Target.T_EXCEPTION;
        }

        /**
         * Returning true swallows the exception, so createMsg returns null instead of throwing.
         */
        public boolean intercept(Object top, EfaceTag root, Direction d, RuntimeException e) {
            LOG.add(e.getMessage());
            return true;
        }

        /**
         * Appends "!" to each value, so "1" is written as "1!".
         */
        public Object map(XmlBaseEngine e, Object top, Object parent, Object value, EfaceTag tag, Direction d) {
            return value + "!";
        }

        /**
         * The log gets "A=1" while the output holds "1!", so the callback sees the value before
         * mapping.
         */
        public void call(Object top, Object parent, Object value, EfaceTag tag, Direction d) {
            LOG.add(tag.getTagName() + "=" + value);
        }
    }

    /**
     * The item is mutable so rule cases can overwrite Sku or Qty.
     */
    static Map<String, Object> item(String sku, Object qty) {
        return new HashMap<>(Map.of("Sku", sku, "Qty", qty));
    }

    /**
     * Qty is an Integer in one item and a String in the other, and both are written as digits. The
     * 14-character Memo is written cut to ten characters, and Status "paid" is written as P.
     */
    static Map<String, Object> order() {
        ThreadContext.put("user", Map.of("name", "alice"));
        Map<String, Object> m = new HashMap<>(Map.of("OrderNo", "O1234", "Amount", "99.5", "Status", "paid",
                "Birth", "20240105", "Memo", "abcdefghijklmn", "Tag", List.of("a", "b")));
        // Item is a mutable list of mutable maps, so a rule case can empty it or edit its first
        // entry.
        m.put("Item", new ArrayList<>(List.of(item("A1", 2), item("B2", "3"))));
        m.put("Extra", List.of(Map.of("Ext", Map.of("Note", "x")), Map.of("Ext", Map.of("Note", "y"))));
        return m;
    }

    @After
    public void clear() {
        // Removing "user" keeps the fixture's ThreadContext entry from reaching later tests on
        // this thread.
        ThreadContext.remove("user");
    }

    @Test
    public void engineWritesMapAndReadsBean() throws Exception {
        EfaceEngine engine = EngineFactory.getEngine(IOrder.class);
        Map<String, Object> map = order();
        // TranCode, Channel, Currency and SerialNo are not in the map but appear in the output.
        // Operator comes from the ThreadContext user name "alice", and each Extra map becomes
        // CDATA holding its own XML document.
        String xml = engine.createMsg(new EfaceMap(map));
        assertTrue(xml, xml.contains("<Request xmlns:p=\"urn:pay\"><TranCode>Q001</TranCode><Channel>WEB</Channel>"
                + "<Operator>alice</Operator><OrderNo>O1234</OrderNo><Amount>99.5</Amount><Status>P</Status>"
                + "<Birth>20240105</Birth><Memo>abcdefghij</Memo><SerialNo>SN-O1234</SerialNo><Currency>CNY</Currency>"
                + "<Tag>a</Tag><Tag>b</Tag><p:Item><Sku>A1</Sku><Qty>2</Qty></p:Item><p:Item><Sku>B2</Sku><Qty>3</Qty></p:Item>"
                + "<Extra><![CDATA[<?xml version=\"1.0\" encoding=\"UTF-8\"?><Ext><Note>x</Note></Ext>]]></Extra><Extra>"));
        // EfaceMap.getDate parses the yyyyMMdd string from the map.
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240105"), new EfaceMap(map).getDate("Birth"));

        // Reading into PayResult converts Total to a Long and PayDate to a Date. It collects the
        // repeated Tag into tags and gives RetText FAIL for code E001.
        PayResult r = (PayResult) engine.createObject("<Response><RetCode>E001</RetCode><Total>12</Total>"
                + "<PayDate>20240105</PayDate><Tag>x</Tag><Tag>y</Tag></Response>");
        assertEquals("E001", r.getRetCode());
        assertEquals("FAIL", r.getRetText());
        assertEquals(Long.valueOf(12), r.getTotal());
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240105"), r.getPayDate());
        assertEquals(Arrays.asList("x", "y"), r.getTags());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void brokenRulesGiveEfaceException() {
        EfaceEngine engine = EngineFactory.getEngine(IOrder.class);
        // Each case holds a key, a replacement value (null removes the key) and an expected
        // message fragment. An "Item." prefix targets the first item. For example, O12345 differs
        // from the valid O1234 only in length and fails the regex.
        Object[][] cases = {
                {"OrderNo", "X1234", "不匹配正则表达式"},
                {"OrderNo", "O12345", "不匹配正则表达式"},
                {"Amount", "1000.5", "不在取值范围"},
                {"Amount", "abc", "类型不是Decimal"},
                {"Amount", null, "只允许有一个"},
                {"Count", "11", "不在取值范围"},
                {"Birth", "20241305", "不符合日期格式"},
                {"Item.Sku", "C1", "Sku bad sku C1"},
                {"Item.Qty", "2x", "类型不是Integer"},
                {"Item", new ArrayList<>(), "最少有一个"},
                {"OrderNo", null, "只允许有一个"},
        };
        for (Object[] c : cases) {
            Map<String, Object> map = order();
            String key = (String) c[0];
            boolean inItem = key.startsWith("Item.");
            // The substring(5) below strips "Item.", so "Item.Qty" edits Qty in the first item.
            Map<String, Object> target = inItem ? (Map<String, Object>) ((List<?>) map.get("Item")).get(0) : map;
            if (c[1] == null) {
                target.remove(key);
            } else {
                target.put(inItem ? key.substring(5) : key, c[1]);
            }
            try {
                // A plain Map is accepted as well as an EfaceMap.
                engine.createMsg(map);
                fail("accepted " + Arrays.toString(c));
            } catch (EfaceException e) {
                assertTrue(e.getMessage() + " for " + Arrays.toString(c), e.getMessage().contains((String) c[2]));
            }
        }
        try {
            // Reading checks ranges too, so RetCode 9999 is rejected while a message is parsed
            // into a map.
            engine.createMap("<Response><RetCode>9999</RetCode></Response>");
            fail();
        } catch (EfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("RetCode取值 [9999]不在取值范围"));
        }
    }

    @Test
    public void flagBlockIsReadAndCheckedInItsOwnObject() {
        EfaceEngine engine = new EfaceEngine();
        // _flagstart and _flagend bracket Name and Acct into a HashMap stored under Payer; Code,
        // after _flagend, is back at the top level.
        engine.createReaderEngineByXml("<R><Id/><_flagstart class=\"java.util.HashMap\" mappedName=\"Payer\"/>"
                + "<Name/><Acct regex=\"\\d+\"/><_flagend/><Code/></R>");
        EfaceMap m = engine.createMap("<R><Id>1</Id><Name>bob</Name><Acct>42</Acct><Code>c</Code></R>");
        assertEquals("bob", m.getStr("Payer.Name"));
        assertEquals(Integer.valueOf(42), m.getInt("Payer.Acct"));
        assertEquals("c", m.getStr("Code"));
        // Name was read into Payer, so the top level has no Name.
        assertEquals(null, m.get("Name"));
        try {
            // The Acct regex is applied inside the block, so 4a fails and the message names Acct.
            engine.createMap("<R><Id>1</Id><Name>bob</Name><Acct>4a</Acct><Code>c</Code></R>");
            fail();
        } catch (EfaceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Acct"));
        }
    }

    @Test
    public void processorsMappersCallbacksAndInterceptors() {
        EfaceEngine engine = new EfaceEngine();
        String hooks = EfaceEngineTest.class.getName() + "$Hooks";
        // One Hooks class is registered as preprocessor, processor and interceptor, and as A's
        // value mapper and callback.
        engine.createWriterEngineByXml("<R><_preprocessor class=\"" + hooks + "\"/><_processor class=\"" + hooks + "\"/>"
                + "<_interceptor class=\"" + hooks + "\"/><A valueMapper=\"" + hooks + "\" callback=\"" + hooks + "\"/></R>");
        Hooks.LOG.clear();
        // The replaceAll strips the XML declaration before comparing.
        assertEquals("<R><A>1!</A></R>", engine.createMsg(Map.of("A", "1")).replaceAll("<\\?.*\\?>", ""));
        // The empty map breaks A's "exactly one" rule; the interceptor swallows the exception, so
        // the result is null.
        assertNull(engine.createMsg(Map.of()));
        // The first call logs preprocessor, callback, then processor with the XML. The second logs
        // preprocessor and callback, then only the intercepted message, since the processor never
        // runs.
        assertEquals(List.of("R:null", "A=1", "R:<?xml version=\"1.0\" encoding=\"UTF-8\"?><R><A>1!</A></R>", "R:null", "A=null",
                "发送报文节点A只允许有一个，实际节点数量0个"), Hooks.LOG);
    }

    @Test
    public void repeatedTruncationAndMappedBeans() {
        EfaceEngine engine = new EfaceEngine();
        // Length V3 with truncation cuts each repeated value separately: abcd becomes abc, and xy
        // is unchanged.
        engine.createWriterEngineByXml("<R><T constraint=\"*\" length=\"V3\" truncated=\"true\"/></R>");
        assertEquals("<R><T>abc</T><T>xy</T></R>", engine.createMsg(Map.of("T", List.of("abcd", "xy"))).replaceAll("<\\?.*\\?>", ""));
        engine = new EfaceEngine();
        // This engine is given a bean: RetCode is read through its getter, and the optional
        // mappedOut block X does not appear in the output.
        engine.createWriterEngineByXml("<R><RetCode/><X mappedOut=\"true\" constraint=\"?\"><Total/></X></R>");
        PayResult r = new PayResult();
        r.setRetCode("0000");
        assertEquals("<R><RetCode>0000</RetCode></R>", engine.createMsg(r).replaceAll("<\\?.*\\?>", ""));
    }

    @Test
    public void templateErrors() {
        // Every template is invalid and must be rejected while the engine is built, before any
        // message is written.
        String[][] cases = {
                {"<R><A type=\"Float\"/></R>", "type属性写法不正确"},
                {"<R><A foo=\"1\"/></R>", "属性foo不支持"},
                {"<R><A required=\"yes\"/></R>", "必须取值为true或者false"},
                {"<R><A constraint=\"1~2,4\"/></R>", "constraint属性只能取值"},
                {"<R><A length=\"X3\"/></R>", "length取值不是Vx或者Fx"},
                {"<R><A/><A/></R>", "名称相同的标签"},
                {"<R><_const name=\"a\"/></R>", "value属性取值不能为空"},
                {"<R><_sender class=\"java.lang.String\"/></R>", "does not implement"},
        };
        for (String[] c : cases) {
            try {
                new EfaceEngine().createWriterEngineByXml(c[0]);
                fail(c[0]);
            } catch (EfaceException e) {
                assertTrue(e.getMessage() + " for " + c[0], e.getMessage().contains(c[1]));
            }
        }
    }
}
