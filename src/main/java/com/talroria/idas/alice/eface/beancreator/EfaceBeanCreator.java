/*
 * Walks an XML description tree and generates bean source files under targetDir. walkXmlElement
 * handles each element: it loads _include files and skips other underscore tags except _flagstart,
 * _flagend and _const. A _const NameConverter element swaps the shared converter. Any other
 * element goes to createClassAndProperty. There, an element with a class attribute, or one with
 * children under a parent, becomes its own class; leaves become properties of the current class.
 * In a list of siblings, _flagstart opens a class that collects the following siblings until
 * _flagend, the next _flagstart, or the end of the list.
 */
package com.talroria.idas.alice.eface.beancreator;

import com.talroria.idas.alice.core.lang.Arrs;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.lang.Wrapper;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.NameConverter;
import com.talroria.idas.alice.eface.base.UncapitalizeNameConverter;
import com.talroria.idas.alice.eface.tag.EfaceTag;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.io.InputStream;
import java.util.List;

import org.dom4j.Element;

public class EfaceBeanCreator implements BeanCreatorConstants {

    /**
     * Every class and property creator shares this converter through the Wrapper. A _const
     * NameConverter element therefore changes naming for elements processed after it, not for
     * earlier ones.
     */
    private final Wrapper<NameConverter> nameConverter =
            new Wrapper<NameConverter>(new UncapitalizeNameConverter());
    private final String targetDir;

    public EfaceBeanCreator(String targetDir) {
        this.targetDir = targetDir;
    }

    public void create(InputStream inputStream) {
        // The walk starts with no owning class; the root element goes through the same handling as
        // any other element.
        walkXmlElement(null, XmlUtils.getRootElement(inputStream));
    }

    private BeanClassCreator walkXmlElement(BeanClassCreator currentBeanClass, Element element) {
        if ("_include".equals(element.getName())) {
            processInclude(currentBeanClass, element);
            return currentBeanClass;
        }
        // Underscore-prefixed tags are skipped, except _flagstart, _flagend and _const; _include
        // is handled above.
        if (!Arrs.contains(element.getName(), new String[]{"_flagstart", "_flagend", "_const"})
                && Strings.startsWith(element.getName(), "_")) {
            return currentBeanClass;
        }
        if (Strings.equals(element.getName(), "_flagstart")
                && Strings.isEmpty(element.attributeValue("class"))) {
            throw new EfaceException("_flagstart: class is empty");
        }
        if ("_const".equals(element.getName())) {
            // The converter is replaced only when the named class exists; otherwise the current
            // converter stays in use and no error is raised.
            if ("NameConverter".equals(element.attributeValue("name"))) {
                String className = element.attributeValue("value");
                if (Clazz.classExists(className)) {
                    nameConverter.set((NameConverter) Clazz.newInstance(className));
                }
            }
            return currentBeanClass;
        }
        return createClassAndProperty(currentBeanClass, element);
    }

    private void processInclude(BeanClassCreator currentBeanClass, Element element) {
        String src = element.attributeValue("src");
        Element rootElement = XmlUtils.getRootElementByFile(src);
        // An included root without a class attribute is inlined: its children become members of
        // the current class. An included root with a class attribute is handled as a single
        // element under the current class.
        if (Strings.isEmpty(rootElement.attributeValue("class"))) {
            walkXmlElements(currentBeanClass, rootElement.elements());
        } else {
            createClassAndProperty(currentBeanClass, rootElement);
        }
    }

    private BeanClassCreator createClassAndProperty(BeanClassCreator parentClass, Element element) {
        BeanClassCreator returnClass = createClass(parentClass, element);
        createProperty(returnClass, parentClass, element);
        return returnClass;
    }

    /**
     * The cases run in order. At the top level, the children are walked with no owning class. A
     * leaf becomes a property of the parent. A nested element that got its own class becomes a
     * property typed by that class. A mappedOut element without a class has its children flattened
     * into the parent.
     */
    private void createProperty(BeanClassCreator returnClass, BeanClassCreator parentClass, Element element) {
        if (parentClass == null) {
            walkXmlElements(null, element.elements());
        } else if (element.elements().isEmpty() && !Strings.equals("_include", element.getName())) {
            parentClass.addProperty(returnClass, element);
        } else if (returnClass != null) {
            parentClass.addProperty(returnClass, element);
        } else if ("true".equals(element.attributeValue("mappedOut"))) {
            walkXmlElements(parentClass, element.elements());
        }
    }

    private BeanClassCreator createClass(BeanClassCreator parentClass, Element element) {
        String className = element.attributeValue("class");
        // No class is made when there is no class attribute and the element is top-level, a leaf,
        // or marked mappedOut=true.
        if (Strings.isEmpty(className)
                && (parentClass == null || element.elements().size() <= 0
                        || "true".equals(element.attributeValue("mappedOut")))) {
            return null;
        }
        BeanClassCreator beanClass = new BeanClassCreator(parentClass, nameConverter, targetDir, element);
        // Children are walked first so their properties are registered before the file is written.
        // A _flagstart class is left open, because its members are its following siblings, which
        // walkXmlElements handles.
        if (!Strings.equals(element.getName(), "_flagstart")) {
            walkXmlElements(beanClass, element.elements());
            beanClass.createClass();
        }
        return beanClass;
    }

    private void walkXmlElements(BeanClassCreator parentClass, List<Element> elements) {
        // Example with parent P and the siblings a, _flagstart class=X, b, _flagend, c: a goes to
        // P; X is created and added to P; b goes to X; _flagend writes X and switches back to P; c
        // goes to P.
        EfaceTag.Flag flag = EfaceTag.Flag.NONE;
        BeanClassCreator currentBeanClass = parentClass;
        for (Element e : elements) {
            if (Strings.equals(e.getName(), "_flagend")) {
                if (flag != EfaceTag.Flag.START) {
                    throw new EfaceException("_flagend没有对应的_flagstart");
                } else {
                    currentBeanClass.createClass();
                    currentBeanClass = parentClass;
                    flag = EfaceTag.Flag.NONE;
                }
            } else if (Strings.equals(e.getName(), "_flagstart")) {
                // A second _flagstart before any _flagend first writes the class that is still
                // open.
                if (flag == EfaceTag.Flag.START) {
                    currentBeanClass.createClass();
                    currentBeanClass = parentClass;
                }
                flag = EfaceTag.Flag.START;
                currentBeanClass = walkXmlElement(currentBeanClass, e);
            } else {
                walkXmlElement(currentBeanClass, e);
            }
        }

        // A flag class still open when the list ends without _flagend is written here.
        if (currentBeanClass != null && flag == EfaceTag.Flag.START && !currentBeanClass.isCreated()) {
            currentBeanClass.createClass();
        }
    }

}
