/*
 * Builds a TemplateDefinition from an XML template, read either from the classpath or from a
 * string, by walking the dom4j tree recursively. walkXml sorts each element by name.
 * Underscore-prefixed tags register senders, processors, preprocessors or interceptors, store
 * constants, or splice in the children of another file. Any other element becomes an EfaceTag
 * whose attributes set string properties, a type checker and a chain of constraint checkers. After
 * the walk, parseXml computes non-mapping flags bottom-up and may install a NameConverter named by
 * a constant. All state lives in the TemplateDefinition passed down the walk, and the parser keeps
 * no fields of its own.
 */
package com.talroria.idas.alice.eface.tag;

import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Ios2;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.EfaceMessageSender;
import com.talroria.idas.alice.eface.base.EfaceProcessor;
import com.talroria.idas.alice.eface.base.Interceptor;
import com.talroria.idas.alice.eface.base.NameConverter;
import com.talroria.idas.alice.eface.base.TagParsable;
import com.talroria.idas.alice.eface.checker.CheckerDecorator;
import com.talroria.idas.alice.eface.util.BeansUtils;
import com.talroria.idas.alice.eface.util.ExtraInfoUtils;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class TagParser {

	private static final String NAME_CONVERTER = "NameConverter";
	private static final String TAG_CONST = "_const";
	private static final String TAG_INCLUDE = "_include";
	private static final String TAG_SENDER = "_sender";
	private static final String TAG_PROCESSOR = "_processor";
	private static final String TAG_PREPROCESSOR = "_preprocessor";
	private static final String TAG_INTERCEPTOR = "_interceptor";
	private static final String FLAG_START = "_flagstart";
	private static final String FLAG_END = "_flagend";


	public TemplateDefinition parseFile(String xmlFile) {
		String xml = Ios.toString(Ios2.readUniqueClasspathResouces(xmlFile));
		return parseXml(xml);
	}

	/**
	 * The non-mapping pass must run after the whole tree is built, because a parent's flag depends
	 * on every child's. The converter class name comes from the constant named NameConverter. It
	 * is installed only if the class exists and an instance is a NameConverter, and a second
	 * instance is created for the cast.
	 */
	public TemplateDefinition parseXml(String xml) {
		TemplateDefinition templateDef = new TemplateDefinition();
		walkXml(XmlUtils.getRootElement(xml), templateDef.getRootTag(), templateDef);
		tagNonMappingAble(templateDef.getRootTag());
		templateDef.getRootTag().setMappedOut(true);
		String converter = null;
		Map<String, String> consts = templateDef.getConstsMap();
		if (consts != null)
			converter = consts.get(NAME_CONVERTER);
		if (Clazz.classExists(converter) && Clazz.newInstance(converter) instanceof NameConverter)
			templateDef.setNameConverter((NameConverter) Clazz.newInstance(converter));
		return templateDef;
	}

	/**
	 * This is a post-order pass. A leaf is non-mapping when it is nullable or has a default value,
	 * context mapping or creator. An inner tag is non-mapping only if every child is, and one
	 * without a children list counts as non-mapping. Every child is still visited after a false
	 * result so each gets its own flag; for example, children true, false, true give the parent
	 * false.
	 */
	private boolean tagNonMappingAble(EfaceTag tag) {
		if (tag.isLeaf()) {
			boolean nonMappingAble = false;
			if (tag.isNullable() || tag.getDefaultValue() != null || tag.getContextMapping() != null || tag.getCreator() != null)
				nonMappingAble = true;
			tag.setNonMappingAble(nonMappingAble);
			return nonMappingAble;
		}

		boolean allNonMappingAble = true;
		if (tag.getChildren() != null) {
			for (EfaceTag subTag : tag.getChildren()) {
				if (!tagNonMappingAble(subTag) && allNonMappingAble)
					allNonMappingAble = false;
			}
		}
		tag.setNonMappingAble(allNonMappingAble);
		return allNonMappingAble;
	}

	/**
	 * Returns true only for an ordinary element, which processElements then attaches as a child.
	 * Special tags act on the definition or the current tag and return false, so no EfaceTag is
	 * added for them.
	 */
	@SuppressWarnings("unchecked")
	private boolean walkXml(Element xmlTag, EfaceTag efaceTag, TemplateDefinition templateDef) {
		String tagName = xmlTag.getName();
		if (TAG_SENDER.equals(tagName))
			processTag(xmlTag, templateDef.getSenders(), EfaceMessageSender.class);
		else if (TAG_INCLUDE.equals(tagName))
			processInclude(xmlTag, efaceTag, templateDef);
		else if (TAG_CONST.equals(tagName))
			processConst(xmlTag, efaceTag, templateDef);
		else if (TAG_PROCESSOR.equals(tagName))
			processTag(xmlTag, templateDef.getProcessors(), EfaceProcessor.class);
		else if (TAG_PREPROCESSOR.equals(tagName))
			processTag(xmlTag, templateDef.getPreProcessors(), EfaceProcessor.class);
		else if (TAG_INTERCEPTOR.equals(tagName))
			processTag(xmlTag, templateDef.getIntercepors(), Interceptor.class);
		else {
			processNormalTag(xmlTag, efaceTag, templateDef);
			return true;
		}
		return false;
	}

	/**
	 * The class attribute is required. The object is checked against the expected interface before
	 * it is added to the list. A TagParsable object parses its own element only after it has been
	 * added.
	 */
	private <T> void processTag(Element xmlTag, Collection<T> objects, Class<T> clazz) {
		String tagName = xmlTag.getName();
		String className = xmlTag.attribute("class").getValue();
		Object o;
		try {
			o = ExtraInfoUtils.createObject(className);
		} catch (Exception e) {
			throw new EfaceException(tagName + "'s class " + className + " is uncorrect", e);
		}
		if (!clazz.isAssignableFrom(o.getClass()))
			throw new EfaceException(tagName + "'s class " + className + " does not implement " + clazz.getCanonicalName());
		objects.add((T) o);
		if (o instanceof TagParsable)
			((TagParsable) o).parse(xmlTag);
	}

	/**
	 * A constant allows at most two attributes and no child elements, and both name and value must
	 * be non-empty. Values are stored untrimmed, and a repeated name overwrites the earlier value.
	 * The constants map is created on the first constant.
	 */
	private void processConst(Element xmlTag, EfaceTag efaceTag, TemplateDefinition templateDef) {
		if (xmlTag.attributeCount() > 2 || xmlTag.elements().size() > 0)
			throw new EfaceException("_const标签用法错误");
		Attribute nameAttr = xmlTag.attribute("name");
		if (nameAttr == null || Strings.isEmpty(nameAttr.getValue()) || Strings.isEmpty(nameAttr.getValue()))
			throw new EfaceException("_const标签name属性取值不能为空");
		Attribute valueAttr = xmlTag.attribute("value");
		if (valueAttr == null || Strings.isEmpty(valueAttr.getValue()) || Strings.isEmpty(valueAttr.getValue()))
			throw new EfaceException("_const标签value属性取值不能为空");

		Map<String, String> consts = templateDef.getConstsMap();
		if (consts == null) {
			consts = new HashMap<>();
			templateDef.setConstsMap(consts);
		}
		consts.put(nameAttr.getValue(), valueAttr.getValue());
	}

	/**
	 * Attributes are read before children so that the cdata setting is known when the children are
	 * checked. A tag with no child elements becomes a leaf and ends the recursion there.
	 */
	private void processNormalTag(Element xmlTag, EfaceTag efaceTag, TemplateDefinition templateDef) {
		efaceTag.setTemplateDefinition(templateDef);
		walkAttributes(xmlTag, efaceTag);
		List<Element> elements = xmlTag.elements();
		efaceTag.setLeaf(elements.size() == 0);
		if (efaceTag.isLeaf())
			return;
		if (efaceTag.isCdata() && elements.size() > 1)
			throw new EfaceException(efaceTag.getTagName() + "是cdata标签，下面不允许有多个一级子节点 ");
		processElements(efaceTag, elements, templateDef);
	}

	/**
	 * Includes are walked against the current parent, so their elements become siblings of the
	 * parent's other children. Other elements get a fresh EfaceTag, which is attached only if
	 * walkXml reports an ordinary tag and no earlier sibling has the same name.
	 */
	private void processElements(EfaceTag efaceTag, List<Element> elements, TemplateDefinition templateDef) {
		for (int i = 0; i < elements.size(); i++) {
			Element subTag = elements.get(i);
			if (TAG_INCLUDE.equals(subTag.getName())) {
				walkXml(subTag, efaceTag, templateDef);
				continue;
			}

			EfaceTag subEfaceTag = new EfaceTag();
			if (walkXml(subTag, subEfaceTag, templateDef)) {
				checkDuplicateTags(efaceTag, subEfaceTag);
				efaceTag.addChild(subEfaceTag);
			}
		}
	}

	/**
	 * Runs before the child is added, so it compares only against earlier siblings, including
	 * those brought in through includes.
	 */
	private void checkDuplicateTags(EfaceTag parent, EfaceTag efaceTag) {
		if (parent.getChildren() == null)
			return;
		for (EfaceTag tag : parent.getChildren()) {
			if (tag.getTagName().equals(efaceTag.getTagName()))
				throw new EfaceException("同一级下面不能有名称相同的标签" + efaceTag.getTagName());
		}
	}

	/**
	 * Only the children of the included file's root are used; the root element itself is skipped.
	 * Includes nested in that file resolve the same way.
	 */
	private void processInclude(Element xmlTag, EfaceTag efaceTag, TemplateDefinition templateDef) {
		Attribute srcAttr = xmlTag.attribute("src");
		if (srcAttr == null)
			throw new EfaceException("_include包含节点必须指定src属性");
		List<Element> elements = XmlUtils.getRootElementByFile(srcAttr.getValue()).elements();
		processElements(efaceTag, elements, templateDef);
	}

	/**
	 * Order matters here. The tag name is set before the flag and any error message use it. The
	 * type checker is installed before the constraint checkers, so each later setChecker wraps the
	 * previous one. The type defaults to String, and mappedName defaults to the tag name.
	 */
	@SuppressWarnings("rawtypes")
	private void walkAttributes(Element xmlTag, EfaceTag efaceTag) {
		efaceTag.setNamespacePrefix(xmlTag.getNamespacePrefix());
		efaceTag.setDeclaredNamespaces(xmlTag.declaredNamespaces());
		efaceTag.setTagName(xmlTag.getName());
		setTagFlag(efaceTag);
		EfaceTagAttribute.checkAllowedAttributes(xmlTag, efaceTag);

		setTagStringProperties(xmlTag, efaceTag, null, null, "defaultValue", "emptyDefault", "contextMapping", "valueMapping", "exportName", "importName", "remark");
		// The XML attribute class is written to the clazz bean property, because a non-null prefix
		// replaces the property name.
		setTagStringProperty(xmlTag, efaceTag, null, "clazz", "class");
		addDesciptionProperty(xmlTag, efaceTag);
		setTagStringProperty(xmlTag, efaceTag, efaceTag.getTagName(), null, "mappedName");
		
		String type = setTagStringProperty(xmlTag, efaceTag, "String", null, "type");

		CheckerDecorator typeChecker = TagTypeUtils.getTypeChecker(efaceTag, type);
		setChecker(efaceTag, typeChecker);
		
		// When no constraint attribute is present, a constraint checker with tag property 1 is
		// added anyway.
		addDefaultProperty("constraint", xmlTag, efaceTag, "1");
		List attrs = xmlTag.attributes();
		// Checkers from attributes are chained in the element's attribute order, each configured
		// with the attribute's trimmed value.
		for (Iterator iter = attrs.iterator(); iter.hasNext();) {
			Attribute attr = (Attribute) iter.next();
			addTagProperty(attr, xmlTag, efaceTag, "constraint", "range", "length", "regex", "validator");
		}
		// These attributes name classes that are instantiated and set as bean properties of the
		// tag.
		setObjectProperty(xmlTag, efaceTag, "creator", "callback", "valueMapper");
	}

	/**
	 * Only the exact names _flagstart and _flagend set a flag; other tags keep theirs unchanged.
	 */
	private void setTagFlag(EfaceTag efaceTag) {
		if (efaceTag.getTagName().equals(FLAG_START))
			efaceTag.setFlag(EfaceTag.Flag.START);
		else if (efaceTag.getTagName().equals(FLAG_END))
			efaceTag.setFlag(EfaceTag.Flag.END);
	}

	private void setObjectProperty(Element xmlTag, EfaceTag efaceTag, String... attrs) {
		for (String attr : attrs)
			setObjectProperty(xmlTag, efaceTag, attr);
	}

	/**
	 * Any failure while creating the object or setting the property is rethrown with the tag and
	 * attribute named.
	 */
	private void setObjectProperty(Element xmlTag, EfaceTag efaceTag, String attr) {
		Attribute aAttr = xmlTag.attribute(attr);
		if (aAttr == null)
			return;
		try {
			PropertyUtils.setProperty(efaceTag, attr, ExtraInfoUtils.createObject(aAttr.getValue()));
		} catch (Exception e) {
			throw new EfaceException(efaceTag.getTagName() + "'s " + attr + " " + aAttr.getValue() + " is uncorrect", e);
		}
	}

	/**
	 * An absent or empty description is skipped. Otherwise it needs a non-blank name before the
	 * first '=' and a remainder for which Strings.parseMapStr returns non-null. For a description
	 * beginning "status=", the name is status. The full raw string is kept as description
	 * alongside the parsed map.
	 */
	private void addDesciptionProperty(Element xmlTag, EfaceTag efaceTag) {
		String description = setTagStringProperty(xmlTag, efaceTag, null, null, "description");
		if (Strings.isEmpty(description))
			return;
		int index = description.indexOf('=');
		EfaceException exp = new EfaceException(efaceTag.getTagName() + "' description is not well defined");
		if (index < 0)
			throw exp;
		String name = description.substring(0, index).trim();
		if (Strings.isEmpty(name))
			throw exp;
		index++;
		Map<String, String> kvs = Strings.parseMapStr(description.substring(index));
		if (kvs == null)
			throw exp;
		efaceTag.setDescriptionName(name);
		efaceTag.setDescription(description);
		efaceTag.setDescriptionMap(kvs);
	}

	private void setTagStringProperties(Element xmlTag, EfaceTag efaceTag, String defaultValue, String prefix, String... attrs) {
		for (String attr : attrs) {
			setTagStringProperty(xmlTag, efaceTag, defaultValue, prefix, attr);
		}
	}

	/**
	 * Uses the attribute value, or the default when the attribute is absent, then trims it and
	 * writes it to the property named by prefix if given, otherwise by attr. A null result writes
	 * nothing and is returned as null.
	 */
	private String setTagStringProperty(Element xmlTag, EfaceTag efaceTag, String defaultValue, String prefix, String attr) {
		Attribute aAttr = xmlTag.attribute(attr);
		String property = defaultValue;
		if (aAttr != null)
			property = aAttr.getValue();
		if (property != null) {
			property = property.trim();
			BeansUtils.setPropertyQuietly(efaceTag, prefix == null ? attr : prefix, property);
		}
		return property;
	}

	/**
	 * The new checker wraps whatever checker the tag already has and becomes the tag's checker, so
	 * the last checker added is outermost. A null checker leaves the chain unchanged.
	 */
	private void setChecker(EfaceTag efaceTag, CheckerDecorator checker) {
		if (checker == null)
			return;
		checker.setTag(efaceTag);
		checker.setTagChecker(efaceTag.getTagChecker());
		efaceTag.setTagChecker(checker);
	}

	/**
	 * tagProperty is the checker's configuration string, such as an attribute value or the default
	 * 1.
	 */
	private void setChecker(EfaceTag efaceTag, CheckerDecorator checker, String tagProperty) {
		setChecker(efaceTag, checker);
		checker.setTagProperty(tagProperty);
	}

	private void addDefaultProperty(String property, Element xmlTag, EfaceTag efaceTag, String tagProperty) {
		if (xmlTag.attribute(property) == null) {
			CheckerDecorator checker = CheckerCreator.createConstraintChecker(property);
			setChecker(efaceTag, checker, tagProperty);
		}
	}

	/**
	 * Stops at the first property equal to the attribute name, so each attribute adds at most one
	 * checker.
	 */
	private boolean addTagProperty(Attribute attr, Element xmlTag, EfaceTag efaceTag, String... properties) {
		for (String property : properties) {
			if (addTagProperty(attr, xmlTag, efaceTag, property))
				return true;
		}
		return false;
	}

	private boolean addTagProperty(Attribute attr, Element xmlTag, EfaceTag efaceTag, String property) {
		if (!property.equals(attr.getName()))
			return false;
		CheckerDecorator checker = CheckerCreator.createConstraintChecker(property);
		setChecker(efaceTag, checker, attr.getValue().trim());
		return true;
	}
}
