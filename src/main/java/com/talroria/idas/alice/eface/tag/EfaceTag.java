/*
 * Holds one node of a message template definition: its XML tag name, how its value maps to a field
 * of a model object, its validation settings, value type and namespaces. Nodes form a tree through
 * addChild, which sets each child's parent and root. getMappedParents and getNamespace walk up the
 * parent chain. setType also sets the comparator and the TypeConverter for the type, so for a DATE
 * node dateFormat has to be set first. Most members are plain getters and setters, filled in while
 * a template is read.
 */
package com.talroria.idas.alice.eface.tag;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.Callback;
import com.talroria.idas.alice.eface.base.NameConverter;
import com.talroria.idas.alice.eface.base.SizeChecker;
import com.talroria.idas.alice.eface.base.TagChecker;
import com.talroria.idas.alice.eface.base.ValueComparator;
import com.talroria.idas.alice.eface.base.ValueCreator;
import com.talroria.idas.alice.eface.base.ValueMapper;
import com.talroria.idas.alice.eface.converter.DateConverter;
import com.talroria.idas.alice.eface.converter.DecimalConverter;
import com.talroria.idas.alice.eface.converter.IntegerConverter;
import com.talroria.idas.alice.eface.converter.LongConverter;
import com.talroria.idas.alice.eface.converter.StringConverter;
import com.talroria.idas.alice.eface.range.TypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Namespace;

/**
 * 节点实体类
 * 存储接口报文模板定义文件中每个节点的信息
 */
public class EfaceTag {

    /**
     * 类型
     */
    public static enum Type {
        NONE,
        INTEGER,
        STRING,
        DECIMAL,
        DATE,
        LONG
    }

    /**
     * 参与表述符
     */
    public static enum Flag {
        NONE,
        START,
        END
    }

    private boolean leaf;

    /**
     * 描述
     */
    private String description;

    /**
     * 描述国际化的资源文件的key
     */
    private String descriptionName;

    /**
     * 多语言描述对照
     */
    private Map<String, String> descriptionMap;

    /**
     * 该项为true时，该项内容不映射到模型对象
     */
    private boolean mappedOut;

    /**
     * 是否是必填
     */
    private boolean required;

    /**
     * 标签名,xml报文节点命名
     */
    private String tagName;

    /**
     * 需要映射的名称，这一项填写backendName,是领域对象或输出对象中字段名称
     */
    private String mappedName;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 不进行映射，解析结果保留在xml中,不转换成Map
     */
    private boolean ignoredMapping;

    /**
     * 生成值
     */
    private ValueCreator creator;

    /**
     * 值比较器,用于映射到领域对象
     */
    private ValueComparator comparator;

    private SizeChecker sizeChecker;

    /**
     * 是否可以为null
     */
    private boolean nullable;

    /**
     * xml中的field节点如果入参时没有相应节点则该field映射到后端需要用空字符串填充，缩减报文主要用此项
     */
    private boolean truncated;

    /**
     * 是单一的，还是list类型的
     */
    private boolean allowMultiple;

    /**
     * backendName取值的优先级，优先取contextMapping对应的context中的值，为空时再取backendName
     */
    private String contextMapping;

    /**
     * 是否trim，默认为true
     */
    private boolean trim = true;

    /**
     * 根据取值有不同的映射
     */
    private String valueMapping;

    /**
     * 原始值为空时，默认值，这时不会进行长度校验和正则校验
     */
    private String emptyDefault;

    /**
     * 导出数据到excel时导出到excel的列
     */
    private String exportName;

    /**
     * 模板数据从excel导入时excel对应的列
     */
    private String importName;

    /**
     * 标识该项不参与配置,用于非映射输出或者入参值为非取值范围的字段校验
     */
    private boolean nonMappingAble;

    /**
     * 指定的类的全路径名
     */
    private String clazz;

    /**
     * 属性名称
     */
    private String prop;

    /**
     * 备注
     */
    private String remark;

    private Flag flag = Flag.NONE;

    /**
     * 类型
     */
    private Type type = Type.NONE;

    /**
     * Read only by setType when the type is DATE.
     */
    private String dateFormat;

    private Callback callback;

    private String namespacePrefix;

    private boolean cdata;

    /**
     * Searched by getNamespace, which iterates it without a null check, so it must be set on every
     * tag that a lookup passes through.
     */
    private List<Namespace> declaredNamespaces;

    private TagChecker tagChecker;

    /**
     * Null until the first addChild call, so getChildren returns null, not an empty list, for a
     * node with no children.
     */
    private List<EfaceTag> children;

    /**
     * Null on the top node, which ends the upward walks in getMappedParents and getNamespace.
     */
    private EfaceTag parent;

    /**
     * Top of the tree as seen when this node was attached; it stays null on the top node itself,
     * because addChild sets it only on children.
     */
    private EfaceTag root;

    private ValueMapper valueMapper;

    /**
     * Stays null until setType or setTypeConverter is called, even though type starts as NONE; the
     * same holds for comparator.
     */
    private TypeConverter typeConverter;

    private TemplateDefinition templateDefinition;

    public TemplateDefinition getTemplateDefinition() {
        return templateDefinition;
    }

    public void setTemplateDefinition(TemplateDefinition templateDefinition) {
        this.templateDefinition = templateDefinition;
    }

    /**
     * 字段值映射器
     */
    public ValueMapper getValueMapper() {
        return valueMapper;
    }

    public boolean isNonMappingAble() {
        return nonMappingAble;
    }

    public void setNonMappingAble(boolean nonMappingAble) {
        this.nonMappingAble = nonMappingAble;
    }

    /**
     * Only sets the link upward; it does not add this node to the parent's children, which
     * addChild does.
     */
    public void setParent(EfaceTag parent) {
        this.parent = parent;
    }

    public EfaceTag getParent() {
        return parent;
    }

    public List<EfaceTag> getChildren() {
        return children;
    }

    public void setTagChecker(TagChecker tagChecker) {
        this.tagChecker = tagChecker;
    }

    public TagChecker getTagChecker() {
        return tagChecker;
    }

    public void setCdata(boolean cdata) {
        this.cdata = cdata;
    }

    public boolean isCdata() {
        return cdata;
    }

    public void setMappedOut(boolean mappedOut) {
        this.mappedOut = mappedOut;
    }

    public boolean isMappedOut() {
        return mappedOut;
    }

    public void setMappedName(String mappedName) {
        this.mappedName = mappedName;
    }

    public String getMappedName() {
        return mappedName;
    }

    /**
     * 返回的是映射领域对象，或输出对象中字段名称，如果是与tagName的值是一样的，则返回对应命名规则如驼峰
     *
     * @param definition 模板定义
     */
    public String getConvertedName(TemplateDefinition definition) {
        // The definition is read only when mappedName equals tagName, and in that case it must not
        // be null. When it has no NameConverter, the name is returned unchanged.
        if (!Strings.equals(mappedName, tagName)) {
            return mappedName;
        }
        NameConverter nameConverter = definition.getNameConverter();
        if (nameConverter != null) {
            return nameConverter.convert(mappedName);
        }
        return mappedName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setIgnoredMapping(boolean ignoredMapping) {
        this.ignoredMapping = ignoredMapping;
    }

    public boolean isIgnoredMapping() {
        return ignoredMapping;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void setCreator(ValueCreator creator) {
        this.creator = creator;
    }

    public ValueCreator getCreator() {
        return creator;
    }

    public void setComparator(ValueComparator comparator) {
        this.comparator = comparator;
    }

    public ValueComparator getComparator() {
        return comparator;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public void setSizeChecker(SizeChecker sizeChecker) {
        this.sizeChecker = sizeChecker;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public void setTruncated(boolean truncated) {
        this.truncated = truncated;
    }

    public SizeChecker getSizeChecker() {
        return sizeChecker;
    }


    /**
     * 给标签添加子元素
     * 构建树结构
     *
     * @param tag 子元素
     */
    public void addChild(EfaceTag tag) {
        // The child's root is copied now, as this node's root or this node itself. Nodes must be
        // attached from the top down: if a subtree is attached to its parent before that parent is
        // attached, its nodes keep the older, lower root.
        tag.setParent(this);
        tag.setRoot(getRoot() == null ? this : getRoot());

        // The list is created on the first child.
        if (getChildren() == null) {
            children = new ArrayList<EfaceTag>();
        }
        children.add(tag);
    }

    /**
     * Builds a dotted prefix of ancestor tag names, outermost first, skipping ancestors marked
     * mappedOut and leaving out this node itself. For example, with a above b (mappedOut) above c
     * above d, calling it on d gives "a.c." with a trailing dot. It gives "" on the top node.
     */
    public String getMappedParents() {
        String s = "";
        EfaceTag tag = getParent();
        while (tag != null) {
            if (!tag.isMappedOut()) {
                s = tag.getTagName() + "." + s;
            }
            tag = tag.getParent();
        }
        return s;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    /**
     * Set by addChild for children; calling it directly does not update the node's descendants.
     */
    public void setRoot(EfaceTag root) {
        this.root = root;
    }

    public EfaceTag getRoot() {
        return root;
    }

    public void setContextMapping(String contextMapping) {
        this.contextMapping = contextMapping;
    }

    public String getContextMapping() {
        return contextMapping;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    public boolean isTrim() {
        return trim;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public void setDescriptionName(String descriptionName) {
        this.descriptionName = descriptionName;
    }

    public Map<String, String> getDescriptionMap() {
        return descriptionMap;
    }

    public void setDescriptionMap(Map<String, String> descriptionMap) {
        this.descriptionMap = descriptionMap;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setValueMapping(String valueMapping) {
        this.valueMapping = valueMapping;
    }

    public String getValueMapping() {
        return valueMapping;
    }

    public void setEmptyDefault(String emptyDefault) {
        this.emptyDefault = emptyDefault;
    }

    public String getEmptyDefault() {
        return emptyDefault;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public String getExportName() {
        return exportName;
    }

    public void setImportName(String importName) {
        this.importName = importName;
    }

    public String getImportName() {
        return importName;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getClazz() {
        return clazz;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getProp() {
        return prop;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setFlag(Flag flag) {
        this.flag = flag;
    }

    public Flag getFlag() {
        return flag;
    }

    /**
     * Sets three things from one value: the type, the comparator and the TypeConverter. A later
     * setTypeConverter call replaces the converter chosen here, and a later setType call replaces
     * it again.
     */
    public void setType(Type type) {
        this.type = type;
        // The type's ordinal indexes COMPARATORS, so that array needs one entry per Type constant,
        // in declaration order.
        setComparator(ValueComparator.COMPARATORS[type.ordinal()]);
        switch (this.type) {
            case INTEGER:
                this.setTypeConverter(IntegerConverter.getInstance());
                break;
            case LONG:
                this.setTypeConverter(LongConverter.getInstance());
                break;
            case DECIMAL:
                this.setTypeConverter(DecimalConverter.getInstance());
                break;
            case DATE:
                // Uses the dateFormat held at this moment; changing dateFormat afterwards leaves
                // this converter as it is.
                this.setTypeConverter(new DateConverter(dateFormat));
                break;
            // NONE and STRING both get the string converter.
            default:
                this.setTypeConverter(StringConverter.getInstance());
                break;
        }
    }

    public Type getType() {
        return type;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setNamespacePrefix(String namespacePrefix) {
        this.namespacePrefix = namespacePrefix;
    }

    public String getNamespacePrefix() {
        return namespacePrefix;
    }

    public void setDeclaredNamespaces(List<Namespace> declaredNamespaces) {
        this.declaredNamespaces = declaredNamespaces;
    }

    public List<Namespace> getDeclaredNamespaces() {
        return declaredNamespaces;
    }

    /**
     * 优先取当前位置命名空间，如果没有，到父辈标签中寻找
     * 如果还是没有直接返回空
     */
    public Namespace getNamespace(String prefix) {
        // Returns the first declared namespace whose prefix equals the argument; otherwise the
        // lookup moves to the parent, so a nearer declaration hides an outer one with the same
        // prefix.
        for (Namespace ns : getDeclaredNamespaces()) {
            if (ns.getPrefix().equals(prefix)) {
                return ns;
            }
        }
        if (getParent() != null) {
            return getParent().getNamespace(prefix);
        }
        // Reached only on the top node, when no tag on the path declares the prefix.
        return null;
    }

    public void setValueMapper(ValueMapper valueMapper) {
        this.valueMapper = valueMapper;
    }

    public void setTypeConverter(TypeConverter typeConverter) {
        this.typeConverter = typeConverter;
    }

    public TypeConverter getTypeConverter() {
        return typeConverter;
    }

    @Override
    public String toString() {
        // Leaves out children, parent, root and templateDefinition. Printing the parent together
        // with the children would loop between parent and child without end.
        return "EfaceTag [tagChecker=" + tagChecker + ", leaf=" + leaf + ", description=" + description + ", descriptionName=" + descriptionName + ", descriptionMap=" + descriptionMap + ", comparator=" + comparator + ", callback=" + callback + ", cdata=" + cdata + ", mappedOut=" + mappedOut + ", required=" + required + ", tagName=" + tagName + ", mappedName=" + mappedName + ", defaultValue=" + defaultValue + ", ignoredMapping=" + ignoredMapping + ", creator=" + creator + ", sizeChecker=" + sizeChecker + ", nullable=" + nullable + ", trim=" + trim + ", truncated=" + truncated + ", allowMultiple=" + allowMultiple + ", contextMapping=" + contextMapping + ", valueMapping=" + valueMapping + ", emptyDefault=" + emptyDefault + ", exportName=" + exportName + ", importName=" + importName + ", nonMappingAble=" + nonMappingAble + ", clazz=" + clazz + ", prop=" + prop + ", remark=" + remark + ", flag=" + flag + ", type=" + type + ", typeConverter=" + typeConverter + ", dateFormat=" + dateFormat + ", namespacePrefix=" + namespacePrefix + ", declaredNamespaces=" + declaredNamespaces + ", valueMapper=" + valueMapper + "]";
    }

}
