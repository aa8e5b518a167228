/*
 * Generates XML from a Map or bean by walking the template tags from the root with createDoc,
 * adding dom4j elements under the current branch. Each tag either imports a prebuilt XML string
 * from the object, or reads its value through getMappedObject and the tag checker. It then becomes
 * a leaf element, a CDATA element wrapping a separately rendered document, or an element whose
 * children are built recursively. createDoc and eachChild return a flag used by mapped tags
 * (mapped-out and nullable). In a mapped tag, EfaceExceptions from children are collected. If no
 * child produced data, the group element is dropped; otherwise the collected errors are thrown
 * together. exportXml can copy any finished element's XML text onto the root object. Reading is
 * unsupported.
 */
package com.talroria.idas.alice.eface.engine;

import com.talroria.idas.alice.core.exception.BaseException;
import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.EfaceListException;
import com.talroria.idas.alice.eface.tag.EfaceTag;
import com.talroria.idas.alice.eface.util.PropUtils;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Xml生成引擎
 */
public class XmlWriterEngine extends XmlBaseEngine {
	/**
	 * 创建对于子节点
	 * 
	 * @param object
	 * @param currentTag
	 * @param element
	 * @param isMapped
	 * @param retObj
	 * @return
	 */
	private boolean createChildElem(Object object, EfaceTag currentTag, Branch element, boolean isMapped, Object retObj) {
		// A mapped, non-Map value returns early, before any element is added.
		if (isMapped && !(retObj instanceof Map)) {
			return true;
		}
		// 创建Xml对象
		Element subElem = newElement(currentTag, element);
		// A true result means the children produced only errors and no data, so the new element is
		// taken out again and the flag propagates up.
		if (eachChild(object, currentTag, subElem, retObj, isMapped)) {
			element.remove(subElem);
			return true;
		}
		// The export happens after the children are built, so the exported XML includes them.
		exportXml(object, currentTag, subElem);
		return false;
	}

	/**
	 * 创建子节点
	 * 
	 * @param object
	 * @param currentTag
	 * @param parent
	 * @param doc
	 * @param propertyObj
	 * @param isMapped
	 */
	@SuppressWarnings("unchecked")
	private boolean createChildren(Object object, EfaceTag currentTag, Object parent, Branch doc, Object propertyObj,
			boolean isMapped) {
		if (propertyObj instanceof List<?>) {
			// Each item becomes its own element; the first item reported empty stops the loop, and
			// the remaining items are not rendered. An empty list adds nothing and returns false.
			boolean allNull = false;
			List<Object> objectList = (List<Object>) propertyObj;
			for (Object item : objectList) {
				allNull = createChildElem(object, currentTag, doc, isMapped, item);
				if (allNull) {
					return true;
				}
			}
			return allNull;
		} else {
			return createChildElem(object, currentTag, doc, isMapped, propertyObj);
		}
	}

	/**
	 * 创建doc对象
	 * 
	 * @param object
	 * @param currentTag
	 * @param parent
	 * @param doc
	 */
	private boolean createDoc(Object object, EfaceTag currentTag, Object parent, Branch doc) {
		// An imported fragment replaces this tag's normal rendering.
		if (importXml(object, currentTag, doc)) {
			return false;
		}
		// Unlike the reader, this flag comes only from the current tag and is not inherited from
		// ancestors.
		boolean isMapped = currentTag.isMappedOut() && currentTag.isNullable();
		Pair<Object, Boolean> pair = getMappedObject(object, currentTag, parent);
		Object retObj = pair.getFirst();
		if (isAbsent(pair, retObj, currentTag)) {
			// A nullable tag whose property was missing and null emits nothing. Its result is
			// false, so in a mapped group it counts as a child with data.
			return !currentTag.isNullable() ? isMapped : false;
		}
		// Here the checker receives the parent as its context object, and its returned value
		// replaces the value.
		retObj = tagCheck(currentTag, parent, retObj, isMapped);
		// A mapped tag whose checked value is null adds no element and reports itself empty.
		if (retObj == null && isMapped) {
			return true;
		}
		if (currentTag.isLeaf()) {
			retObj = decode(object, parent, currentTag, retObj);
			createLeaf(object, currentTag, parent, doc, retObj);
			return false;
		}
		return createDoc4NonLeaf(object, currentTag, parent, doc, isMapped, retObj);
	}

	/**
	 * 创建非叶子结点
	 * 
	 * @param object
	 * @param currentTag
	 * @param parent
	 * @param doc
	 * @param isMapped
	 * @param retObj
	 * @return
	 */
	private boolean createDoc4NonLeaf(Object object, EfaceTag currentTag, Object parent, Branch doc, boolean isMapped,
			Object retObj) {
		// CDATA节点
		if (currentTag.isCdata()) {
			createDoc4Cdata(currentTag, parent, doc, retObj);
			return false;
		} else {
			// 子节点
			return createChildren(object, currentTag, parent, doc, retObj, isMapped);
		}
	}

	/**
	 * 创建CDATA
	 */
	@SuppressWarnings("unchecked")
	private void createDoc4Cdata(EfaceTag currentTag, Object parent, Branch doc, Object retObj) {
		// Each list item gets its own CDATA element.
		if (retObj instanceof List<?>) {
			for (Object item : (List<Object>) retObj) {
				processCdata(currentTag, parent, doc, item);
			}
		} else {
			processCdata(currentTag, parent, doc, retObj);
		}
	}

	/**
	 * 是否出现标记
	 * 
	 * @param pair
	 * @param retObj
	 * @param currentTag
	 * @return
	 */
	private boolean isAbsent(Pair<Object, Boolean> pair, Object retObj, EfaceTag currentTag) {
		return (!pair.getSecond() && (retObj == null) && currentTag.isNullable());
	}

	@SuppressWarnings("unchecked")
	private void createLeaf(Object object, EfaceTag currentTag, Object parent, Branch parentDoc, Object value) {
		// A list produces one sibling element per item with the same tag name; nested lists are
		// flattened by the recursion.
		if (value instanceof List<?>) {
			for (Object item : (List<Object>) value) {
				createLeaf(object, currentTag, parent, parentDoc, item);
			}
			return;
		}
		// A null value becomes an empty element, unless the tag is required, in which case
		// requiredCheck throws.
		String sPropertyValue = requiredCheck(value, currentTag);
		Element doc = newElement(currentTag, parentDoc);
		if (currentTag.isCdata()) {
			doc.addCDATA(sPropertyValue);
		} else {
			doc.setText(sPropertyValue);
		}
		exportXml(object, currentTag, doc);
	}

	/**
	 * 逐个处理处理子结点
	 * 
	 * @param object
	 * @param currentTag
	 * @param doc
	 * @param isMapped
	 * @return
	 */
	private boolean eachChild(Object object, EfaceTag currentTag, Element doc, Object propertyObj, boolean isMapped) {
		if (currentTag.getChildren() == null) {
			return false;
		}
		List<Throwable> exceptions = new ArrayList<Throwable>();
		// Starts true and is ANDed with each child's result, so a single child with data makes it
		// false.
		boolean allNull = true;
		Object childParent = propertyObj;
		for (EfaceTag et : currentTag.getChildren()) {
			if (et.getFlag().equals(EfaceTag.Flag.START)) {
				// A START tag reads the nested object by its mapped name; the tags up to the
				// matching END render from that object.
				childParent = PropUtils.getProperty(propertyObj, et.getMappedName());
				continue;
			} else if (et.getFlag().equals(EfaceTag.Flag.END)) {
				childParent = propertyObj;
				continue;
			}
			try {
				boolean childAllNull = createDoc(object, et, childParent, doc);
				allNull = allNull && childAllNull;
				// In mapped mode, errors collected before a child that produced data are thrown
				// together as soon as that child finishes.
				if (isMapped && !childAllNull && exceptions.size() > 0) {
					throw new EfaceListException(exceptions);
				}
			} catch (EfaceListException e) {
				// Grouped errors from deeper levels are passed through as they are, not collected
				// again.
				throw e;
			} catch (EfaceException e) {
				// Outside a mapped group, the first child error stops the whole generation.
				if (!isMapped) {
					throw e;
				}
				exceptions.add(e);
			}
		}
		// Example: child A has data and child B throws; B's error is collected, and the group is
		// thrown here. If instead A throws and B is empty, no exception is raised and true is
		// returned.
		if (isMapped && !allNull && exceptions.size() > 0) {
			throw new EfaceListException(exceptions);
		}
		// True only in a mapped group where no child had data and at least one child failed.
		return exceptions.size() > 0;
	}

	/**
	 * 导出Xml
	 * 
	 * @param object
	 * @param currentTag
	 * @param doc
	 */
	private void exportXml(Object object, EfaceTag currentTag, Element doc) {
		// Stores the element's serialised XML on the root object under the export name.
		if (!Strings.isBlank(currentTag.getExportName())) {
			PropUtils.setProperty(object, currentTag.getExportName(), doc.asXML());
		}
	}

	/**
	 * 处理方向
	 */
	@Override
	protected Direction getDirection() {
		// Tells callbacks, mappers, checkers and processors that a message is being sent.
		return Direction.Dir_Send;
	}

	/**
	 * 导入Xml
	 * 
	 * @param object
	 * @param currentTag
	 * @param parentDoc
	 * @return
	 */
	private boolean importXml(Object object, EfaceTag currentTag, Branch parentDoc) {
		if (Strings.isBlank(currentTag.getImportName())) {
			return false;
		}
		// The property must hold a String; a blank value is an error rather than being treated as
		// absent.
		String importedXml = (String) PropUtils.getProperty(object, currentTag.getImportName());
		if (Strings.isBlank(importedXml)) {
			throw new EfaceException("找不到名称是" + currentTag.getImportName() + "的导入数据");
		} else {
			try {
				// The fragment's root element is appended as a child of the current branch. A
				// parse failure is rethrown as an EfaceException, so a mapped group can collect
				// it.
				parentDoc.add(XmlUtils.getRootElement(importedXml));
			} catch (BaseException e) {
				throw new EfaceException("名称是" + currentTag.getImportName() + "的导入数据不是有效XML格式");
			}
		}
		return true;
	}

	/**
	 * 创建新对象
	 * 
	 * @param currentTag
	 * @param parent
	 * @return
	 */
	private Element newElement(EfaceTag currentTag, Branch parent) {
		// The element is created in the namespace for the tag's prefix, and every namespace the
		// tag declares is added to the new element.
		Namespace namesp = currentTag.getNamespace(currentTag.getNamespacePrefix());
		Element subElem = parent.addElement(new QName(currentTag.getTagName(), namesp));
		List<Namespace> namespaces = currentTag.getDeclaredNamespaces();
		for (Namespace namespace : namespaces) {
			subElem.add(namespace);
		}
		return subElem;
	}

	/**
	 * 处理CDATA节点
	 * 
	 * @param currentTag
	 * @param object
	 * @param element
	 */
	private void processCdata(EfaceTag currentTag, Object object, Branch element, Object value) {
		// The first child tag is rendered into a separate document with the value as its parent.
		// The compact text of that document becomes the CDATA content of a new element under the
		// current branch.
		Document nDoc = DocumentHelper.createDocument();
		createDoc(object, currentTag.getChildren().get(0), value, nDoc);
		Element cdata = newElement(currentTag, element);
		cdata.addCDATA(XmlUtils.compactFormat(nDoc));
	}

	@Override
	protected void toMapImpl(Object object, String message) {
		// This engine only writes. Through createMap, this exception is still offered to the
		// exception interceptors before it propagates.
		throw new UnsupportedOperationException();
	}

	@Override
	protected String toXmlImpl(Object obj) {
		Document doc = DocumentHelper.createDocument();
		// The root tag is rendered with the object serving as both the root object and the parent.
		createDoc(obj, getTemplateDefinition().getRootTag(), obj, doc);
		return XmlUtils.compactFormat(doc);
	}
}
