/*
 * Parses XML from classpath files, streams or strings into dom4j documents, using a reader with
 * external entity and DTD loading turned off. It also serialises documents back to text, in pretty
 * or compact form. A parse failure becomes an EfaceException carrying a fixed message.
 * getInnerTextFastly reads a tag's text by plain string search, without parsing.
 */
package com.talroria.idas.alice.eface.util;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.xml.sax.SAXException;

public abstract class XmlUtils {

    /**
     * Fixed message used for every parse failure.
     */
    private static final String INVALID_XML_FORMAT = "报文格式不正确(可能含有'&'或者'<'等非法XML字符)";

    public static Element getRootElementByFile(final String xmlFileLocation) {
        final Resource resource = new ClassPathResource(xmlFileLocation);
        // The stream is closed once parsing ends; a resource that cannot be opened raises an
        // IOException, which is wrapped in an EfaceException.
        try (InputStream in = resource.getInputStream()) {
            return getRootElement(in);
        } catch (IOException e) {
            throw new EfaceException(e);
        }
    }

    public static Element getRootElement(final InputStream xmlInputStream) {
        try {
            final SAXReader reader = createReader();
            final Document document = reader.read(xmlInputStream);
            return document.getRootElement();
        } catch (DocumentException e) {
            // The exception carries only the fixed message, not the parser's own detail.
            throw new EfaceException(INVALID_XML_FORMAT);
        }
    }

    public static Document getDocument(final String xmlString) {
        try {
            return createReader().read(new StringReader(xmlString));
        } catch (DocumentException e) {
            throw new EfaceException(INVALID_XML_FORMAT);
        }
    }

    // Reader that does not resolve external entities or DTDs.
    private static SAXReader createReader() {
        // Every parse path in this class goes through this reader.
        final SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // parser does not support these features; keep its defaults
        }
        return reader;
    }

    public static Element getRootElement(final String xmlString) {
        // Goes through getDocument, so it has the same reader and error handling.
        return getDocument(xmlString).getRootElement();
    }

    public static String prettyFormat(final Document document) {
        return formatXml(document, OutputFormat.createPrettyPrint());
    }

    public static String compactFormat(final Document document) {
        final OutputFormat format = OutputFormat.createCompactFormat();
        // Keeps the whitespace inside text nodes, which the compact preset would otherwise trim.
        format.setTrimText(false);
        // Keeps the XML declaration and the root element on the same line.
        format.setNewLineAfterDeclaration(false);
        return formatXml(document, format);
    }

    public static String formatXml(final Document document, final OutputFormat format) {
        final StringWriter sw = new StringWriter();
        final XMLWriter writer = new XMLWriter(sw, format);
        try {
            writer.write(document);
            // Closing flushes any buffered output into the StringWriter before it is read.
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sw.toString();
    }

    public static String getInnerTextFastly(final String xmlString, final String tagName) {
        // The search looks for the literal text "<tag>" and "</tag>", so an opening tag with
        // attributes, such as "<tag a='1'>", does not match, and only the first occurrence is
        // used.
        final String buf = Strings.substringBetween(xmlString, "<" + tagName + ">", "</" + tagName + ">");
        return Strings.trim(buf);
    }

}
