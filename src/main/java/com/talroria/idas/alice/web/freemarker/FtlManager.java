/*
 * FreeMarker configuration for Struts that starts from the framework's default setup and then
 * changes error handling, object wrapping and number output. It exposes shared variables to every
 * template: enums and statics, plus each FtlFunctionTag class in this package under its tag name.
 */
package com.talroria.idas.alice.web.freemarker;

import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Strings;
import com.google.common.base.Predicate;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateHashModel;
import freemarker.template.TemplateModelException;

import javax.servlet.ServletContext;

import org.apache.struts2.views.freemarker.FreemarkerManager;

public class FtlManager extends FreemarkerManager {

	/* (non-Javadoc)
	 * @see org.apache.struts2.views.freemarker.FreemarkerManager#createConfiguration(javax.servlet.ServletContext)
	 */
	@Override
	protected Configuration createConfiguration(ServletContext servletContext)
			throws TemplateException {
		Configuration conf = super.createConfiguration(servletContext);
		//前台不报错
		conf.setTemplateExceptionHandler(TemplateExceptionHandler.IGNORE_HANDLER);
		// Uses the shared default BeansWrapper with EXPOSE_ALL, so templates can reach all public
		// members of wrapped objects.
		BeansWrapper bw = BeansWrapper.getDefaultInstance();
        bw.setExposureLevel(BeansWrapper.EXPOSE_ALL);
        addFtlFunctions(conf, bw);
        // Templates reach enum constants and static members through enums["class"] and
        // statics["class"].
        conf.setSharedVariable("enums",bw.getEnumModels());
        conf.setSharedVariable("statics",bw.getStaticModels());
        // Classic compatibility makes null or missing values render as empty instead of raising
        // errors.
        conf.setClassicCompatible(true);
        // The "#" format prints numbers without grouping or fraction digits; for example, 12345.6
        // prints as 12346.
        conf.setNumberFormat("#");
        return conf;
	}
	
    /**
     * 装配扩展方法
     * @param conf
     * @param bw
     * @throws TemplateModelException
     */
    private void addFtlFunctions(Configuration conf, BeansWrapper bw)
            throws TemplateModelException {
        // Only classes in this package whose names end in Functions and that carry FtlFunctionTag
        // are registered.
        Class<?>[] ftlFunctions = Clazz.getClasses("com/talroria/idas/alice/web/freemarker/*Functions.class",new Predicate() {
			@Override
			public boolean apply(Object input) {
				Class<?> clazz = (Class<?>)input;
 				if(clazz.isAnnotationPresent(FtlFunctionTag.class)){
					return true;
				}
				return false;
			}
		});
        TemplateHashModel shareVariables = bw.getStaticModels();
        for (Class<?> clazz : ftlFunctions) {
            FtlFunctionTag annotation = clazz.getAnnotation(FtlFunctionTag.class);
            // The tag value names the shared variable, with the simple class name as the
            // Strings.defaultString fallback. The variable holds the class's static model, so its
            // static methods can be called from templates.
            conf.setSharedVariable(Strings.defaultString(annotation.value(), clazz.getSimpleName()),shareVariables.get(clazz.getName()));
        }
    }

}
