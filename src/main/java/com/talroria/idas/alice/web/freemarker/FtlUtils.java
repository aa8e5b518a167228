/*
 * Renders a classpath template against an object and returns the text. The template is loaded with
 * a private Configuration only to get its source text, which is then rendered through FtlResult
 * inside the current Struts action context. If anything fails, the template name is returned in
 * place of content.
 */
package com.talroria.idas.alice.web.freemarker;

import com.opensymphony.xwork2.ActionContext;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Properties;

import org.apache.struts2.views.freemarker.FreemarkerManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtlUtils {
	
	private static final Logger logger = LoggerFactory.getLogger(FtlUtils.class);
	
	private static Configuration config;
	
	static{
		// A standalone Configuration, apart from FtlManager's, that loads templates from the
		// classpath root as UTF-8 in the zh_CN locale.
		config = new Configuration();
		Properties props = new Properties();
		props.put("default_encoding", "utf-8");
		props.put("locale", "zh_CN");
		try {
			config.setSettings(props);
		} catch (TemplateException e) {
			logger.error("ftl template set config error!", e);
		}
		config.setClassForTemplateLoading(FtlUtils.class, "/");
	}
	
	public static String createContent(String ftlName, Object o) throws Exception {
		try {
			Template t = config.getTemplate(ftlName);
			// toString gives the template's source, which FtlResult parses again under the same
			// name through its string loader.
			return combining(ftlName, t.toString(), o);
		} catch (Exception e) {
			logger.error("ftl template create content error!", e);
			// Errors are logged and the template name is returned instead of throwing.
			return ftlName;
		}
	}
	
	private static String combining(String name, String s, Object o)
			throws IOException, TemplateException {
		FtlResult ftlResult = new FtlResult();
		// Needs a current Struts ActionContext with an action invocation. A failure here reaches
		// the catch in createContent, which returns the name.
		ftlResult.setFreemarkerManager(ActionContext.getContext().getContainer().getInstance(FreemarkerManager.class));
		ftlResult.doExecute(name, s, o, ActionContext.getContext()
				.getActionInvocation());
		// The rendered text is read from the StringWriter before the writer is closed.
		String res = ftlResult.getWriter().toString();
		ftlResult.close();
		return res;
	}
}
