/*
 * Describes one field of a generated bean, taken from an XML element, and writes its code into the
 * owning class's shared buffers. The constructor resolves the Java type in parseType before the
 * field name and container type in parsePropertyType, because the List form wraps the resolved
 * type. It then writes the field declaration at once. createXetters later appends the getter and
 * setter. Because classContent and headerTpl belong to the owning BeanClassCreator, the order in
 * which properties are constructed fixes the field order, and imports build up per class.
 */
package com.talroria.idas.alice.eface.beancreator;

import com.talroria.idas.alice.core.lang.Arrs;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.lang.Wrapper;
import com.talroria.idas.alice.eface.base.NameConverter;
import com.talroria.idas.alice.eface.tag.TagTypeUtils;

import org.dom4j.Element;

class BeanPropertyCreator implements BeanCreatorConstants {

    private static final String IMPORTLIST = "import java.util.List;\n";
    private static final String IMPORTDATE = "import java.util.Date;\n";

    /** class creator. */
    private final BeanClassCreator beanClassCreator;

    /**
     * This is the owning class's body buffer, shared with its class creator and every other
     * property of that class.
     */
    private final StringBuilder classContent;

    /** property type. */
    private String propertyType;

    /** property name. */
    private String propertyName;

    /** element type. */
    private String type;

    /** description. */
    private final String remark;

    /** constraint. */
    private final String constraint;

    private final Wrapper<NameConverter> nameConverter;

    /**
     * headerTpl is the owning class's classHead; packageName is that class's package, used to
     * decide whether an import is needed.
     */
    public BeanPropertyCreator(BeanClassCreator beanClassCreator, StringBuilder classContent,
            String packageName, StringBuilder headerTpl, Element element, Wrapper<NameConverter> nameConverter) {
        this.beanClassCreator = beanClassCreator;
        this.classContent = classContent;
        this.nameConverter = nameConverter;

        remark = element.attributeValue("remark");
        constraint = element.attributeValue("constraint");

        parseType(packageName, headerTpl, element);
        parsePropertyType(headerTpl, element);
        prepare();
    }

    private void parsePropertyType(StringBuilder headerTpl, Element element) {
        String mappedName = element.attributeValue("mappedName");
        if (!Strings.isEmpty(mappedName)) {
            propertyName = Strings.uncapitalize(mappedName);
        }

        // A constraint of * or + makes a List field. The List import is added at most once per
        // class, and the default name is the converted tag name plus s, so a converted name item
        // becomes items.
        if (Arrs.contains(constraint, new String[]{"*", "+"})) {
            if (headerTpl.indexOf(IMPORTLIST) < 0) {
                headerTpl.append(IMPORTLIST);
            }
            propertyType = "List<" + type + ">";
            if (Strings.isEmpty(propertyName)) {
                propertyName = nameConverter.get().convert(element.getName()) + "s";
            }
        } else {
            propertyType = type;
            if (Strings.isEmpty(propertyName)) {
                propertyName = nameConverter.get().convert(element.getName());
                // When the converted name contains include or flagstart, as for _flagstart tags,
                // the field name comes from the nested class's simple name. That path needs
                // beanClassCreator to be non-null.
                if (Strings.indexOf(propertyName, "include") >= 0
                        || Strings.indexOf(propertyName, "flagstart") >= 0) {
                    propertyName = nameConverter.get().convert(beanClassCreator.getSimpleClassName());
                }
            }
        }

    }

    /**
     * There are three cases, checked in order: an explicit class attribute, an element with
     * children, and a leaf whose type attribute is mapped through TagTypeUtils.
     */
    private void parseType(String packageName, StringBuilder headerTpl, Element element) {
        String className = element.attributeValue("class");
        if (!Strings.isBlank(className)) {
            // The class is imported only when its package differs from the owning class's package.
            // For example, com.x.Addr in package com.y adds import com.x.Addr; and the field type
            // becomes Addr.
            if (!Strings.equals(Strings.substringBeforeLast(className, "."), packageName)) {
                headerTpl.append("import ");
                headerTpl.append(className);
                headerTpl.append(";\n");
            }
            type = Strings.substringAfterLast(className, ".");
        } else if (element.elements().size() > 0) {
            // This uses the same naming chain as BeanClassCreator for a nested class without a
            // class attribute, so the type matches the generated nested class.
            String typeName = element.attributeValue("mappedName");
            if (Strings.isEmpty(typeName)) {
                typeName = nameConverter.get().convert(element.getName());
            }
            type = Strings.capitalize(typeName);
        } else {
            type = element.attributeValue("type");
            // Text after the last colon is dropped before the lookup, so a type of a:b is looked
            // up as a.
            type = Strings.substringBeforeLast(type, ":");
            type = TagTypeUtils.getTagType(type);
            // Only Date needs an import here, and it is added at most once per class.
            if ("Date".equals(type)) {
                if (headerTpl.indexOf(IMPORTDATE) < 0) {
                    headerTpl.append(IMPORTDATE);
                }
            }
        }
    }

    private void prepare() {

        // This writes one line such as private List<Item> items; // remark into the shared body,
        // at construction time.
        classContent.append("    private ").append(propertyType).append(' ');
        classContent.append(propertyName).append(';');
        if (!Strings.isBlank(remark)) {
            classContent.append(" // ").append(remark);
        }
        classContent.append("\n");

    }

    public void createXetters() {
        // The getter is written before the setter; both use the capitalized name after get and
        // set.
        String capPropertyName = Strings.capitalize(propertyName);
        createGetter(capPropertyName);
        createSetter(capPropertyName);

    }

    private void createSetter(String capPropertyName) {
        if (!Strings.isBlank(remark)) {
            classContent.append("    /**\n");
            classContent.append("      * 设置\"").append(remark).append("\".\n");
            classContent.append("      */\n");
        }
        classContent.append("    public void set").append(capPropertyName);
        classContent.append('(').append(propertyType).append(' ').append(propertyName).append(") {\n");
        classContent.append("        this.").append(propertyName).append(" = ");
        classContent.append(propertyName).append(";\n");
        classContent.append("    }\n\n");
    }

    private void createGetter(String capPropertyName) {
        if (!Strings.isBlank(remark)) {
            classContent.append("    /**\n");
            classContent.append("      * 取得\"").append(remark).append("\".\n");
            classContent.append("      */\n");
        }
        classContent.append("    public ").append(propertyType).append(" get").append(capPropertyName);
        classContent.append("() {\n");
        classContent.append("        return this.").append(propertyName).append(";\n");
        classContent.append("    }\n\n");
    }

}
