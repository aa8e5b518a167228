/*
 * Checks every attribute of one template XML element against allow-lists and copies each boolean
 * attribute onto the EfaceTag. An element with no child elements counts as a leaf. An attribute is
 * accepted when it is in the list for all elements or in the leaf or non-leaf list that fits the
 * element; any other name throws EfaceException naming the element and the attribute. String
 * attributes are only checked here for being non-blank, not copied.
 */
package com.talroria.idas.alice.eface.tag;

import com.talroria.idas.alice.core.lang.Arrs;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.util.BeansUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * EfaceTag属性的校验
 *
 */
class EfaceTagAttribute {

    private static String[] allowedStrAttrs = new String[]{"mappedName", "constraint", "validator",
            "callback", "exportName", "importName", "class", "remark"};
    private static String[] allowedStrLeafAttrs = new String[]{"defaultValue", "type", "range",
            "length", "regex", "creator", "contextMapping", "description", "valueMapping", "valueMapper", "emptyDefault"};
    /**
     * Empty, so non-leaf elements take only the string attributes allowed on all elements.
     */
    private static String[] allowedStrNoneLeafAttrs = new String[0];

    private static String[] allowedBoolAttrs = new String[]{"cdata", "ignoredMapping"};
    private static String[] allowedBoolLeafAttrs = new String[]{"required", "trim", "truncated"};
    private static String[] allowedBoolNoneLeafAttrs = new String[]{"mappedOut"};

    static void checkAllowedAttributes(Element ele, EfaceTag tag) {
        for (Attribute attr : ele.attributes()) {
            // The string check runs first. No name appears in both a string list and a boolean
            // list, so each allowed attribute matches exactly one check.
            if (!isStringAttribute(ele, tag, attr) && !isBooleanAttribute(ele, tag, attr)) {
                throw new EfaceException(ele.getName() + "节点的属性" + attr.getName() + "不支持");
            }
        }
    }

    private static boolean isBooleanAttribute(Element ele, EfaceTag tag, Attribute attr) {
        // Leaf status comes from the element's current child count, not from tag.isLeaf.
        boolean leaf = ele.elements().size() == 0;
        String name = attr.getName();
        if (Arrs.contains(name, allowedBoolAttrs)
                || (leaf && Arrs.contains(name, allowedBoolLeafAttrs))
                || (!leaf && Arrs.contains(name, allowedBoolNoneLeafAttrs))) {
            // Only the exact lowercase words true and false are accepted after trimming, so "TRUE"
            // or "1" throws. The tag property with the same name as the attribute receives the
            // value.
            String v = attr.getValue().trim();
            if ("true".equals(v) || "false".equals(v)) {
                BeansUtils.setPropertyQuietly(tag, name, "true".equals(v));
                return true;
            } else {
                throw new EfaceException(ele.getName() + "节点的属性" + name + "必须取值为true或者false");
            }
        }
        return false;
    }

    private static boolean isStringAttribute(Element ele, EfaceTag tag, Attribute attr) {
        boolean leaf = ele.elements().size() == 0;
        String name = attr.getName();
        if (Arrs.contains(name, allowedStrAttrs)
                || (leaf && Arrs.contains(name, allowedStrLeafAttrs))
                || (!leaf && Arrs.contains(name, allowedStrNoneLeafAttrs))) {
            // Only defaultValue may be empty or whitespace; any other allowed string attribute
            // with a blank value throws.
            if (!name.equals("defaultValue") && attr.getValue().trim().length() == 0) {
                throw new EfaceException(ele.getName() + "节点的属性" + name + "不能取值为空");
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
