/*
 * Builds the source of one Java bean class from an XML element and writes it under targetDir. The
 * constructor fixes the package and class names, then writes the package line and Serializable
 * import into classHead, and the class Javadoc, declaration and serialVersionUID into
 * classContent. Each addProperty call creates a BeanPropertyCreator that shares both buffers: it
 * appends its field line at once and may add imports. createClass then appends every getter and
 * setter and the closing brace, and writes classHead followed by classContent to a .java file. The
 * calls must come in this order: construct, then addProperty, then createClass.
 */
package com.talroria.idas.alice.eface.beancreator;

import com.talroria.idas.alice.core.lang.Dates;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.lang.Threads;
import com.talroria.idas.alice.core.lang.Wrapper;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.NameConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.LinkedList;

import org.dom4j.Element;

class BeanClassCreator implements BeanCreatorConstants {

    private static final String DOT = ".";

    //类名
    private final String simpleClassName;
    //类完整名
    private final String beanClassName;
    //包名
    private final String packageName;
    //是否已生成
    private boolean created;
    //类的描述信息
    private final String remark;
    //目标目录
    private final String targetDir;
    //名称转换器
    private final Wrapper<NameConverter> nameConverter;

    //类中的声明及函数定义
    private final StringBuilder classContent = new StringBuilder();
    //所有属性生成器
    private final LinkedList<BeanPropertyCreator> beanCreatorList = new LinkedList<BeanPropertyCreator>();

    //package及import
    private final StringBuilder classHead = new StringBuilder();

    /**
     * The constructor reads parentClassCreator only when the element has no class attribute.
     * EfaceBeanCreator takes that path only with a non-null parent, so a nested element without a
     * class attribute inherits the parent's package.
     */
    public BeanClassCreator(BeanClassCreator parentClassCreator, Wrapper<NameConverter> nameConverter,
            String targetDir, Element element) {
        this.remark = element.attributeValue("remark");
        this.nameConverter = nameConverter;

        if (!Strings.isEmpty(element.attributeValue("class"))) {
            //使用指定的类名
            this.beanClassName = element.attributeValue("class");
            // A class attribute such as com.x.Order is split at its last dot into package com.x
            // and simple name Order.
            this.packageName = Strings.substringBeforeLast(beanClassName, DOT);
            this.simpleClassName = Strings.substringAfterLast(beanClassName, DOT);
        } else {
            //使用自动生成的类名
            this.packageName = parentClassCreator.packageName;
            // The name comes from mappedName if present; otherwise it is the tag name through the
            // converter currently held by the Wrapper. Either way it then goes through
            // Strings.capitalize. BeanPropertyCreator.parseType repeats this chain, so the
            // parent's field type matches this class name.
            String className = element.attributeValue("mappedName");
            if (Strings.isEmpty(className)) {
                className = nameConverter.get().convert(element.getName());
            }
            className = Strings.capitalize(className);
            this.simpleClassName = className;
            this.beanClassName = packageName + "." + className;
        }

        this.targetDir = targetDir;
        // prepare must run after the names are fixed, because it writes them into both buffers
        // before any property is added.
        prepare();
    }

    /**
     * beanClassCreator is the creator of the element's own nested class, not this one, and can be
     * null for leaf elements. The new property writes its field line immediately, so fields appear
     * in call order.
     */
    public void addProperty(BeanClassCreator beanClassCreator, Element element) {
        BeanPropertyCreator beanPropertyCreator = new BeanPropertyCreator(beanClassCreator, classContent,
                packageName, classHead, element, nameConverter);
        beanCreatorList.add(beanPropertyCreator);
    }

    /**
     * The class is marked as created even when nothing is written. A class with no properties
     * produces no file, and the method returns false. Call it once, after every addProperty.
     */
    public boolean createClass() {
        setCreated(true);

        if (beanCreatorList.size() == 0) {
            return false;
        }
        createXetters();
        createClassFile(createClassPackage());
        return true;
    }

    private void prepare() {

        // Properties append their imports to classHead later, after these lines. Keeping the
        // header and body in separate buffers is what keeps imports above the class.
        this.classHead.append("package ").append(packageName).append(";" + Ios.LINE_SEPARATOR + Ios.LINE_SEPARATOR);
        this.classHead.append("import java.io.Serializable;" + Ios.LINE_SEPARATOR);

        this.classContent.append("/**").append(Ios.LINE_SEPARATOR);
        if (!Strings.isBlank(remark)) {
            this.classContent.append("  * ").append(remark).append("." + Ios.LINE_SEPARATOR);
        }
        this.classContent.append("  * auto created at ").append(Dates.now()).append("." + Ios.LINE_SEPARATOR);
        this.classContent.append("  * @author EfaceBeanCreator").append(Ios.LINE_SEPARATOR);
        this.classContent.append("  */").append(Ios.LINE_SEPARATOR);

        this.classContent.append("public class ").append(simpleClassName);
        this.classContent.append(" implements Serializable {" + Ios.LINE_SEPARATOR);

        // The minus sign followed by the current time in milliseconds forms a negative long
        // literal in the generated source.
        this.classContent.append("    private static final long serialVersionUID = -");
        this.classContent.append(Calendar.getInstance().getTimeInMillis()).append("L;" + Ios.LINE_SEPARATOR);  //generate a serial no.

        //thread sleep a millis, to avoid duplicated classes' serial no.
        Threads.sleepMillis(1L);
    }

    private void createXetters() {
        // This ends the field block; getters and setters follow in the order the properties were
        // added.
        this.classContent.append(Ios.LINE_SEPARATOR + Ios.LINE_SEPARATOR);

        for (BeanPropertyCreator beanPropertyCreator : beanCreatorList) {
            beanPropertyCreator.createXetters();
        }
        this.classContent.append("}\n");
    }

    private File createClassPackage() {
        // For com.x.Order this gives the directory targetDir/com/x. It throws EfaceException when
        // that directory is missing and cannot be created.
        String classPath = Strings.replace(beanClassName, DOT, "/");
        File packageDir = new File(targetDir, Strings.substringBeforeLast(classPath, "/"));
        if (!packageDir.exists() && !packageDir.mkdirs()) {
            throw new EfaceException("Failed to create dirs:" + packageDir);
        }

        return packageDir;
    }

    private void createClassFile(File packageDir) {
        InputStream headin = Ios.toInputStream(classHead.toString());
        InputStream contentin = Ios.toInputStream(classContent.toString());
        FileOutputStream fos = null;
        try {
            // FileOutputStream replaces any existing file of that name. The header is copied
            // before the body so the package line and imports precede the class. An IOException is
            // rethrown as EfaceException, and the finally block closes all three streams either
            // way.
            fos = new FileOutputStream(new File(packageDir, simpleClassName + ".java"));
            Ios.copy(headin, fos);
            Ios.copy(contentin, fos);

        } catch (IOException ie) {
            throw new EfaceException(ie);
        } finally {
            Ios.closeQuietly(fos);
            Ios.closeQuietly(headin);
            Ios.closeQuietly(contentin);
        }
    }

    public String getSimpleClassName() {
        return simpleClassName;
    }

    public void setCreated(boolean isCreated) {
        this.created = isCreated;
    }

    public boolean isCreated() {
        return created;
    }
}
