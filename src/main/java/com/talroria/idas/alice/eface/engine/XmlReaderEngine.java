/*
 * Converts an XML message into a Map or bean in two passes over the template. The parse pass
 * (parseChildrenDoc, parseNode, parseDocument) walks the DOM, creating nested objects or lists for
 * non-leaf tags and storing typed leaf text under each tag's converted name. START and END flag
 * tags redirect later siblings into a nested object and back. The check pass (checkMap) walks the
 * template again over the filled object, applying defaults, creators and mappings through
 * getMappedObject, then checkers, required checks, descriptions and decoding, and writes results
 * back. Size-check failures do not stop either pass: they are kept in sizeException, reset at the
 * start of each toMapImpl, and thrown at the end. Writing is unsupported.
 */
package com.talroria.idas.alice.eface.engine;

import com.talroria.idas.alice.core.exception.BaseException;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.tag.EfaceTag;
import com.talroria.idas.alice.eface.tag.TagTypeUtils;
import com.talroria.idas.alice.eface.util.PropUtils;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Xml读取处理
 */
public class XmlReaderEngine extends XmlBaseEngine {
    /**
     * The last size-check failure of the current parse; a later failure overwrites an earlier one.
     */
    private BaseException sizeException = null;

    /**
     * 创建map对象
     */
    @Override
    protected void toMapImpl(Object object, String message) {
        // Cleared so that a failure from a previous message is not thrown again.
        sizeException = null;
        Element root = XmlUtils.getRootElement(message);
        EfaceTag currentTag = getTemplateDefinition().getRootTag();
        // The root tag's children are matched against the children of the message's root element;
        // the root element's own name is never compared.
        parseChildrenDoc(object, root, currentTag);
        checkMap(object, currentTag, object, false);
        // Thrown only after the check pass, so an error raised during the checks surfaces first.
        if (sizeException != null) {
            throw sizeException;
        }
    }

    /**
     * 检查Map
     * 
     * @param object
     * @param currentTag
     * @param parent
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void checkMap(Object object, EfaceTag currentTag, Object parent, boolean isMappedOutAndNullable) {
        // Ignored tags are skipped entirely, just as ignored leaves are skipped during parsing.
        if (currentTag.isIgnoredMapping()) {
            return;
        }
        // This flag is inherited by every descendant once set; getMappedObject's own mapped flag
        // is discarded here.
        boolean isMapped = (isMappedOutAndNullable) || ((currentTag.isMappedOut()) && (currentTag.isNullable()));
        Object propertyObj = getMappedObject(object, currentTag, parent).getFirst();
        if (currentTag.isLeaf()) {
            checkMap4Leaf(object, currentTag, parent, propertyObj, isMapped);
        } else {
            checkMap4NoneLeaf(object, currentTag, parent, propertyObj, isMapped);
        }
    }

    /**
     * 对于非叶节点检查Map
     * 
     * @param object
     * @param currentTag
     * @param parent
     * @param propertyObj
     * @param isMapped
     */
    private void checkMap4NoneLeaf(Object object, EfaceTag currentTag, Object parent, Object propertyObj,
            boolean isMapped) {
        // A CDATA tag checks its embedded structure. For any other non-leaf, a missing nullable
        // value skips its whole subtree.
        if (currentTag.isCdata()) {
            checkCdata(currentTag, parent, propertyObj, isMapped);
        } else {
            if (propertyObj == null && currentTag.isNullable()) {
                return;
            }
            checkChildren(object, currentTag, parent, propertyObj, isMapped);
        }
    }

    /**
     * 对于叶子结点检查Map
     * 
     * @param object
     * @param currentTag
     * @param parent
     * @param propertyObj
     * @param isMapped
     */
    private void checkMap4Leaf(Object object, EfaceTag currentTag, Object parent, Object propertyObj, boolean isMapped) {
        String mappedName = currentTag.getConvertedName(getTemplateDefinition());
        // A nullable leaf with a value, such as a filled-in default, is written before the checks
        // run, so it is stored even if a later check throws.
        if ((propertyObj != null) && currentTag.isNullable()) {
            PropUtils.setProperty(parent, mappedName, propertyObj);
        }
        // A nullable leaf with no value is neither written nor checked.
        if (propertyObj == null && currentTag.isNullable()) {
            return;
        }
        // A non-nullable leaf is always checked, so a null value reaches requiredCheck and fails
        // if the tag is required.
        checkLeaf(object, currentTag, parent, propertyObj, isMapped);
        // The decoded value overwrites the raw value written earlier.
        if (parent != null) {
            PropUtils.setProperty(parent, mappedName, decode(object, parent, currentTag, propertyObj));
        }
    }

    /**
     * 对于CDATA结点的Map
     */
    private void checkCdata(EfaceTag nonleafTag, Object object, Object value, boolean isMapped) {
        // Only a Map value is checked, against the CDATA tag's single child (index 0), with the
        // map as the parent. The caller's parent is passed on as the root object.
        if (value instanceof Map) {
            checkMap(object, nonleafTag.getChildren().get(0), value, isMapped);
        }
    }

    /**
     * 处理多个结点情况
     * 
     * @param object
     * @param nonleafTag
     * @param value
     * @param isMapped
     */
    private void checkChildren(Object object, EfaceTag nonleafTag, Object parent, Object value, boolean isMapped) {
        // The checker's return value is ignored here; it can only reject the value by throwing. A
        // List value is checked element by element against the child tags.
        tagCheck(nonleafTag, object, value, isMapped);
        if (value instanceof List) {
            List<Object> list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                eachChild(object, nonleafTag, list.get(i), isMapped);
            }
        } else {
            eachChild(object, nonleafTag, value, isMapped);
        }
    }

    /**
     * 对每个子节点检测
     * 
     * @param object
     * @param tag
     * @param value
     * @param isMapped
     */
    private void eachChild(Object object, EfaceTag tag, Object value, boolean isMapped) {

        if (tag.getChildren() != null) {
            Object target = value;
            // The target carries across iterations, so the tags between a START and its END are
            // checked against the nested object.
            for (EfaceTag child : tag.getChildren()) {
                // START and END switch the target as in the parse pass.
                if (child.getFlag().equals(EfaceTag.Flag.START)) {
                    target = PropUtils.getProperty(value, child.getConvertedName(getTemplateDefinition()));
                } else if (child.getFlag().equals(EfaceTag.Flag.END)) {
                    target = value;
                } else {
                    checkMap(object, child, target, isMapped);
                }
            }
        }
    }

    /**
     * 检查叶子结点
     * 
     * @param object
     * @param leafTag
     * @param propertyObj
     * @param isMapped
     */
    private void checkLeaf(Object object, EfaceTag leafTag, Object parent, Object propertyObj, boolean isMapped) {
        // Order of checks: tag checker, then the required check, then the description.
        tagCheck(leafTag, object, propertyObj, isMapped);
        requiredCheck(propertyObj, leafTag);
        processDesc(leafTag, parent, propertyObj);
    }

    /**
     * 属性描述
     * 
     * @param leaf
     * @param parent
     * @param propertyObj
     */
    @SuppressWarnings("unchecked")
    private void processDesc(EfaceTag leaf, Object parent, Object propertyObj) {
        // add descriptionName
        if (leaf.getDescription() != null) {
            Map<String, String> descriptionMap = leaf.getDescriptionMap();
            // The description map is keyed by the raw value; a miss falls back to the value
            // itself. For example, with the map {"1":"A"}, value "1" stores "A" under the
            // description name and value "9" stores "9".
            String descripitionValue = descriptionMap.get(propertyObj);
            PropUtils.setProperty(parent, leaf.getDescriptionName(),
                    descripitionValue != null ? descripitionValue : propertyObj);
        }
    }

    /**
     * 报文进行map化
     * 
     * @param doc
     * @param currentTag
     * @param parent
     */
    @SuppressWarnings("unchecked")
    private void parseDocument(Element doc, EfaceTag currentTag, Object parent) {
        // Only direct children of doc carrying this tag's name are collected; there may be zero or
        // several.
        List<Element> parents = doc.elements(currentTag.getTagName());
        if (currentTag.isLeaf()) {
            if (currentTag.isIgnoredMapping()) {
                return;
            }
            // A leaf that fails its size check is recorded and skipped, and parsing of its
            // siblings continues.
            int count = parents.size();
            try {
                sizeCheck(currentTag, count);
            } catch (BaseException e) {
                sizeException = e;
                return;
            }
            parseLeaf(currentTag, parent, parents);
        } else {
            // CDATA text is expanded into real child elements before the children are parsed, so
            // parseChildren can find them.
            extractCdata(currentTag, parents);
            parseChildren(currentTag, parent, parents);
        }
    }

    private void parseChildrenDoc(Object object, Element doc, EfaceTag currentTag) {
        if (currentTag.getChildren() != null) {
            // The target starts as the object itself; each parseNode returns the target for the
            // next sibling.
            Object target = object;
            for (EfaceTag tag : currentTag.getChildren()) {
                target = parseNode(object, doc, target, tag);
            }
        }
    }

    private Object parseNode(Object object, Element doc, Object target, EfaceTag tag) {
        Object nextTarget = target;
        if (tag.getFlag().equals(EfaceTag.Flag.START)) {
            // A START tag creates a new instance of its class unconditionally and stores it on the
            // object. Siblings then fill it until the END tag restores the object.
            Object child = Clazz.newInstance(tag.getClazz());
            PropUtils.setProperty(object, tag.getConvertedName(getTemplateDefinition()), child);
            nextTarget = child;
        } else if (tag.getFlag().equals(EfaceTag.Flag.END)) {
            // 结束标记，恢复为外层对象
            nextTarget = object;
        } else {
            parseDocument(doc, tag, target);
        }
        return nextTarget;
    }

    /**
     * 处理多个结点（非叶子结点）
     * 
     * @param currentTag
     * @param parent
     * @param parents
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void parseChildren(EfaceTag currentTag, Object parent, List<Element> parents) {
        // A mapped-out tag creates no object of its own: the children of every matching element
        // are parsed straight into the current parent.
        if (currentTag.isMappedOut()) {
            for (EfaceTag et : currentTag.getChildren()) {
                for (Element parentItem : parents) {
                    parseDocument(parentItem, et, parent);
                }
            }
        } else {
            List list = new ArrayList(parents.size());
            // One instance of the extracted class is built for each matching element.
            Class<?> clazz = extractClazz(currentTag);
            for (Element parentItem : parents) {
                Object o = Clazz.newInstance(clazz);
                parseChildrenDoc(o, parentItem, currentTag);
                list.add(o);
            }
            // The count is the number of matching elements. On a size failure, the built objects
            // are discarded and nothing is stored.
            int count = list.size();
            try {
                sizeCheck(currentTag, count);
            } catch (BaseException e) {
                sizeException = e;
                return;
            }
            if (!currentTag.isIgnoredMapping()) {
                String mappedName = currentTag.getConvertedName(getTemplateDefinition());
                // A single-valued tag keeps only the first object; with no matches the property is
                // left untouched.
                if (!currentTag.isAllowMultiple()) {
                    if (count > 0) {
                        PropUtils.setProperty(parent, mappedName, list.get(0));
                    }
                } else {
                    // The list is stored under the name, or under the plural name if the first set
                    // fails, e.g. "item" then "items". An empty list is stored as well.
                    if (!PropUtils.setProperty(parent, mappedName, list)) {
                        PropUtils.setProperty(parent, mappedName + "s", list);
                    }
                }
            }
        }
    }

    /**
     * 提取class
     * 
     * @param currentTag
     * @return
     */
    @SuppressWarnings({ "rawtypes" })
    private Class<?> extractClazz(EfaceTag currentTag) {
        // The default is HashMap. A tag with its own class uses that class. Otherwise, when the
        // root is a bean, the nearest ancestor with a class is found. Reaching one is guaranteed
        // because the root itself has a class. The tag's capitalised converted name is then
        // resolved in that class's package, e.g. ancestor "p.Order" and name "item" give "p.Item".
        Class<?> clazz = HashMap.class;
        if (!Strings.isEmpty(currentTag.getClazz())) {
            clazz = Clazz.forClass(currentTag.getClazz());
        } else if (isRootBean()) {
            EfaceTag recurseTag = currentTag;
            while (Strings.isEmpty(recurseTag.getClazz())) {
                recurseTag = recurseTag.getParent();
            }
            String clazzName = recurseTag.getClazz();
            String className = currentTag.getConvertedName(super.getTemplateDefinition());
            clazz = Clazz.forClass(Strings.substringBeforeLast(clazzName, ".") + "."
                    + Strings.capitalize(className));
        }
        return clazz;
    }

    /**
     * 处理叶子结点
     * 
     * @param currentTag
     * @param parent
     * @param parents
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void parseLeaf(EfaceTag currentTag, Object parent, List<Element> parents) {
        int count = parents.size();
        String mappedName = currentTag.getConvertedName(getTemplateDefinition());
        if (!currentTag.isAllowMultiple()) {
            if (count > 0) {
                // Only the first element's text is used, trimmed when the tag asks for it, and
                // converted to the tag's type. With no element the property stays unset, so the
                // check pass can apply defaults.
                boolean trim = currentTag.isTrim();
                Element item = parents.get(0);
                PropUtils.setProperty(parent, mappedName,
                        TagTypeUtils.getTypedValue(currentTag, trim ? item.getTextTrim() : item.getText()));
            }
        } else {
            // Every matching element contributes one typed value; with no elements an empty list
            // is stored.
            List values = new ArrayList<String>(parents.size());
            for (Element item : parents) {
                values.add(TagTypeUtils.getTypedValue(currentTag, currentTag.isTrim() ? item.getTextTrim() : item
                        .getText()));
            }
            if (!PropUtils.setProperty(parent, mappedName, values)) {
                PropUtils.setProperty(parent, mappedName + "s", values);
            }
        }
    }

    /**
     * 提取CDATA
     * 
     * @param parent
     * @param currentTag
     */
    private void extractCdata(EfaceTag currentTag, List<Element> parent) {
        for (Element doc : parent) {
            // For a CDATA tag with non-blank text, the text is parsed as XML and its root element
            // is appended to the same element, where elements() finds it later. Blank text is left
            // alone.
            if (currentTag.isCdata() && doc.getTextTrim().length() != 0) {
                String text = doc.getText();
                Element dataElement = XmlUtils.getRootElement(text);
                doc.add(dataElement);
            }
        }
    }

    /**
     * 检查大小
     * 
     * @param currentTag
     * @param count
     */
    private void sizeCheck(EfaceTag currentTag, int count) {
        // A tag without a size checker accepts any count.
        SizeChecker sizechecker = currentTag.getSizeChecker();
        if (sizechecker != null) {
            sizechecker.check(currentTag.getTagName(), count);
        }
    }

    /**
     * 处理方向
     */
    @Override
    protected Direction getDirection() {
        // Tells callbacks, mappers, checkers and processors that a message is being received.
        return Direction.Dir_Recv;
    }

    @Override
    protected String toXmlImpl(Object obj) {
        // This engine only reads. Through createMsg, this exception is still offered to the
        // exception interceptors before it propagates.
        throw new UnsupportedOperationException();
    }
}
