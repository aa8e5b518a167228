/*
 * Holds the parsed template definition and runs conversion in both directions; subclasses provide
 * the direction and the actual XML work. createMap and createMsg wrap toMap and toXml, which run
 * the template's pre-processors, then toMapImpl or toXmlImpl, then the post-processors. Any
 * RuntimeException is offered to the exception interceptors and rethrown unless one of them
 * handles it. The shared helpers turn a tag plus a parent object into a value: getMappedObject
 * reads the property, createValue fills and normalises leaf values, and the tag callback then sees
 * the result. A template must be loaded with parseTemplateFile or parseTemplateXml before any
 * conversion, because every path reads templateDefinition.
 */
package com.talroria.idas.alice.eface.engine;

import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.lang.ThreadContext;
import com.talroria.idas.alice.eface.base.Callback;
import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.EfaceProcessor;
import com.talroria.idas.alice.eface.base.Interceptor;
import com.talroria.idas.alice.eface.base.TagChecker;
import com.talroria.idas.alice.eface.tag.EfaceTag;
import com.talroria.idas.alice.eface.tag.TagParser;
import com.talroria.idas.alice.eface.tag.TemplateDefinition;
import com.talroria.idas.alice.eface.util.PropUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理基类
 */
public abstract class XmlBaseEngine {
	/**
	 * 模板定义信息
	 */
	private TemplateDefinition templateDefinition;

	/**
	 * 回调函数
	 * 
	 * @param object
	 * @param currentTag
	 * @param parent
	 * @param subObj
	 */
	protected void callback(Object object, EfaceTag currentTag, Object parent, Object subObj) {
		// Tags without a callback are skipped; the callback receives the finished value as subObj
		// together with its parent and the current direction.
		Callback tc = currentTag.getCallback();
		if (tc != null) {
			tc.call(object, parent, subObj, currentTag, getDirection());
		}
	}

	/**
	 * 处理器
	 * 
	 * @param ps
	 * @param object
	 * @param target
	 */
	protected void callProcessors(List<EfaceProcessor> ps, Object object, String target) {
		for (EfaceProcessor p : ps) {
			// Each processor gets this engine and the root tag. On the read path target is the
			// incoming message; on the write path it is null before generation and the produced
			// XML after it.
			p.process(this, object, getTemplateDefinition().getRootTag(), target, getDirection());
		}
	}

	/**
	 * 从线程上下文中取映射值
	 * 
	 * @param tag
	 * @return
	 */
	private Object contextMapping(EfaceTag tag) {
		String contextMapping = tag.getContextMapping();
		// The mapping is split at the first dot: the part before it names the ThreadContext entry
		// and the rest is a nested property path. For example, "user.addr.city" reads entry
		// "user", then path "addr.city"; a mapping with no dot returns the whole entry.
		int ix = contextMapping.indexOf('.');
		String ctxName = contextMapping;
		if (ix >= 0) {
			ctxName = contextMapping.substring(0, ix);
		}
		Object value = ThreadContext.get(ctxName);
		if (value != null && ix >= 0) {
			Pair<Object, Boolean> pair = PropUtils.getNestedProperty2(value, contextMapping.substring(ix + 1));
			value = pair.getFirst();
			// When the lookup yields null but the pair's second flag is set, the value becomes an
			// empty string instead of null, so later steps see a present but empty value.
			if (value == null && pair.getSecond()) {
				value = "";
			}
		}
		return value;
	}

	/**
	 * 由模板定义创建map对象
	 * 
	 * @param msg xml报文
	 * @return map对象
	 */
	public Object createMap(String msg) {
		// A root tag with a class name produces a bean; otherwise the result is a plain HashMap.
		String className = templateDefinition.getRootTag().getClazz();
		Object obj = null;
		if (!Strings.isEmpty(className)) {
			obj = Clazz.newInstance(className);
		} else {
			obj = new HashMap<String, Object>();
		}
		try {
			toMap(obj, msg);
		} catch (RuntimeException e) {
			// When an interceptor handles the failure, the partly filled object is still returned.
			processException(obj, e);
		}
		return obj;
	}

	/**
	 * 由模板定义创建报文
	 * 
	 * @param obj map对象
	 * @return 报文
	 */
	public String createMsg(Object obj) {
		String retString = null;
		try {
			retString = toXml(obj);
		} catch (RuntimeException e) {
			// When an interceptor handles the failure, the result is null.
			processException(obj, e);
		}
		return retString;
	}

	/**
	 * 创建值
	 * 
	 * @param object
	 * @param currentTag
	 * @param propertyObj
	 * @param isMapped
	 * @return
	 */
	protected Object createValue(Object object, EfaceTag currentTag, Object propertyObj, boolean isMapped) {
		Object retObj = propertyObj;
		// Only leaves are transformed; a non-leaf returns propertyObj unchanged. The order
		// matters: the default, the creator and the context mapping each apply only while the
		// value is still null, so the first that yields a value wins. The empty default and
		// trimming then act on that result. Example: a null property with default "A" skips the
		// creator and context steps and ends as "A", or as "A" trimmed.
		if (currentTag.isLeaf()) {
			Object value = defaultValue(currentTag, propertyObj);
			value = valueByCreator(object, currentTag, value);
			value = contextMapping(currentTag, value);
			value = emptyDefault(currentTag, value, isMapped);
			value = trimValue(currentTag, value);
			retObj = value;
		}
		return retObj;
	}

	/**
	 * 裁剪字符串
	 * 
	 * @param currentTag
	 * @param value
	 * @return
	 */
	private Object trimValue(EfaceTag currentTag, Object value) {
		Object retObj;
		if (currentTag.isTrim() && value instanceof String) {
			retObj = ((String) value).trim();
		} else {
			retObj = value;
		}
		return retObj;
	}

	/**
	 * 设置空值缺省值
	 * 
	 * @param currentTag
	 * @param value
	 * @param isMapped
	 * @return
	 */
	private Object emptyDefault(EfaceTag currentTag, Object value, boolean isMapped) {
		// A null value is always replaced by the empty default, which may itself be null. An empty
		// string is replaced only when an empty default is configured.
		if (value == null || ((currentTag.getEmptyDefault() != null) && (value instanceof String)
				&& Strings.isEmpty((String) value))) {
			value = currentTag.getEmptyDefault();
		}
		// A leaf whose property existed but had no value becomes an empty string rather than
		// staying absent.
		if (value == null && isMapped) {
			value = "";
		}
		return value;
	}

	/**
	 * 处理context或常量mapping
	 * 
	 * 
	 * @param currentTag
	 * @param value
	 * @return
	 */
	private Object contextMapping(EfaceTag currentTag, Object value) {
		// Runs only when no earlier step produced a value. A "const." prefix reads the rest of the
		// mapping as a path into the template constants, e.g. "const.bank.code" reads "bank.code";
		// any other mapping goes to the thread context.
		if ((value == null) && (currentTag.getContextMapping() != null)) {
			if (currentTag.getContextMapping().startsWith("const.")) {
				value = PropUtils.getNestedProperty2(getTemplateDefinition().getConstsMap(),
						currentTag.getContextMapping().substring("const.".length())).getFirst();
			} else {
				value = contextMapping(currentTag);
			}
		}
		return value;
	}

	/**
	 * 创建器创建数据
	 * 
	 * @param object
	 * @param currentTag
	 * @param propertyObj
	 * @return
	 */
	private Object valueByCreator(Object object, EfaceTag currentTag, Object propertyObj) {
		Object value = null;
		// The creator is called only when both the property and the default are null.
		if (propertyObj == null && currentTag.getCreator() != null) {
			value = currentTag.getCreator().create(object, currentTag);
		} else {
			value = propertyObj;
		}
		return value;
	}

	/**
	 * 计算默认值
	 * 
	 * @param currentTag
	 * @param propertyObj
	 * @return
	 */
	private Object defaultValue(EfaceTag currentTag, Object propertyObj) {
		Object value;
		if (propertyObj == null) {
			value = currentTag.getDefaultValue();
		} else {
			value = propertyObj;
		}
		return value;
	}

	/**
	 * 解码
	 * 
	 * @param object
	 * @param currentTag
	 * @param propertyObj
	 * @return
	 */
	protected Object decode(Object object, Object parent, EfaceTag currentTag, Object propertyObj) {
		Object retObj = propertyObj;

		if (currentTag.isLeaf()) {
			// The value mapping takes precedence when the value is a String; any other value, or a
			// tag without a value mapping, falls to the value mapper if there is one.
			if ((currentTag.getValueMapping() != null) && (propertyObj instanceof String)) {
				retObj = Strings.decode((String) propertyObj, currentTag.getValueMapping());
			} else if (currentTag.getValueMapper() != null) {
				retObj = currentTag.getValueMapper().map(this, object, parent, propertyObj, currentTag,
						getDirection());
			}
		}
		return retObj;
	}

	/**
	 * 获得被映射的对象
	 * 
	 * @param object
	 * @param currentTag
	 * @param parent
	 * @return
	 */
	protected Pair<Object, Boolean> getMappedObject(Object object, EfaceTag currentTag, Object parent) {
		Object propertyObj = parent;
		Object retObj;
		boolean isMapped = false;
		// For mapped-out tags, or when there is no parent, the parent object itself is the value
		// and isMapped stays false.
		if ((currentTag.isMappedOut() || parent == null)) {
			propertyObj = parent;
		} else {
			String mappedName = currentTag.getConvertedName(templateDefinition);
			propertyObj = PropUtils.getProperty(parent, mappedName);
			// Tags that allow repeats fall back to the plural name, e.g. "item" then "items".
			if (propertyObj == null && currentTag.isAllowMultiple()) {
				propertyObj = PropUtils.getProperty(parent, mappedName + "s");
			}
			// The property counts as mapped when a value was found, when the parent is a bean, or
			// when a Map parent holds the key, even with a null value. Only a Map that lacks the
			// key leaves it unmapped.
			if (propertyObj != null || !(parent instanceof Map) || ((Map) parent).containsKey(mappedName)) {
				isMapped = true;
			}
		}

		// The callback sees the value after defaults, creator, mapping and trimming, not the raw
		// property.
		retObj = createValue(object, currentTag, propertyObj, isMapped);
		callback(object, currentTag, parent, retObj);
		return Pair.makePair(retObj, isMapped);
	}

	/**
	 * 返回处理方向
	 * 
	 * @return
	 */
	protected abstract Direction getDirection();

	public TemplateDefinition getTemplateDefinition() {
		return templateDefinition;
	}

	/**
	 * 是否是根bean
	 * 
	 * @return
	 */
	protected boolean isRootBean() {
		// True when the root tag declares a class, which createMap then instantiates as the root
		// object.
		return !Strings.isEmpty(templateDefinition.getRootTag().getClazz());
	}

	/**
	 * 解析模板定义文件
	 * 
	 * @param filepath
	 */
	public void parseTemplateFile(String filepath) {
		// Replaces any previously loaded definition.
		TagParser parser = new TagParser();
		templateDefinition = parser.parseFile(filepath);
	}

	/**
	 * 解析模板定义module
	 * 
	 * @param module
	 */
	public void parseTemplateXml(String module) {
		TagParser parser = new TagParser();
		templateDefinition = parser.parseXml(module);
	}

	/**
	 * 异常处理
	 * 
	 * @param obj
	 * @param e
	 */
	private void processException(Object obj, RuntimeException e) {
		// Only interceptors targeting exceptions are consulted, in list order. The first that
		// returns true swallows the exception; if none does, the original exception is rethrown.
		@SuppressWarnings("unchecked")
		List<Interceptor> interceptors = getTemplateDefinition().getIntercepors();
		for (Interceptor interceptor : interceptors) {
			if (interceptor.getTarget().equals(Interceptor.Target.T_EXCEPTION)) {
				if (interceptor.intercept(obj, getTemplateDefinition().getRootTag(), getDirection(), e)) {
					return;
				}
			}
		}
		throw e;
	}

	/**
	 * 必须出现检查
	 * 
	 * @param parentObj
	 * @param currentTag
	 * @return
	 */
	protected String requiredCheck(Object parentObj, EfaceTag currentTag) {

		// The value is stringified by concatenation, and null becomes an empty string. A required
		// tag whose string form is empty throws. The string is returned so the writer can use it
		// as element text.
		String parentStr = "";
		if (parentObj != null) {
			parentStr = parentObj + "";
		}
		if (currentTag.isRequired() && parentStr.length() == 0) {
			throw new EfaceException(currentTag.getTagName() + "'s value is required ");
		}
		return parentStr;
	}

	/**
	 * 标记检查
	 * 
	 * @param currentTag
	 * @param object
	 * @param retObj
	 * @param isMapped
	 * @return
	 */
	protected Object tagCheck(EfaceTag currentTag, Object object, Object retObj, boolean isMapped) {
		TagChecker tagChecker = currentTag.getTagChecker();
		Object retVal = retObj;
		// The checker is skipped for a mapped null value; otherwise its return value replaces the
		// one passed in.
		if (tagChecker != null && !(retObj == null && isMapped)) {
			retVal = tagChecker.check(object, retObj, this.getDirection());
		}
		return retVal;
	}

	/**
	 * 对象模板化处理
	 * 
	 * @param obj
	 * @param msg
	 */
	public void toMap(Object obj, String msg) {
		// Pre-processors see the target object before parsing fills it, and post-processors see it
		// after.
		callProcessors(getTemplateDefinition().getPreProcessors(), obj, msg);
		toMapImpl(obj, msg);
		callProcessors(getTemplateDefinition().getProcessors(), obj, msg);
	}

	/**
	 * 对象模板化处理
	 * 
	 * @param obj
	 * @return
	 */
	public String toXml(Object obj) {
		// No XML exists yet, so pre-processors get a null target.
		callProcessors(getTemplateDefinition().getPreProcessors(), obj, null);
		String result = toXmlImpl(obj);
		callProcessors(getTemplateDefinition().getProcessors(), obj, result);
		return result;
	}

	/**
	 * map化
	 * 
	 * @param object
	 * @param msg
	 */
	protected abstract void toMapImpl(Object object, String msg);

	/**
	 * xml化
	 * 
	 * @param obj
	 * @return
	 */
	protected abstract String toXmlImpl(Object obj);

}
