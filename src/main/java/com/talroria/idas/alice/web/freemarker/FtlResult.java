/*
 * Struts result that renders a template held as a string, set through setFtlStr or the
 * four-argument doExecute, into an in-memory writer. The string is stored in a static
 * StringTemplateLoader under the location name and loaded through a per-call clone of the shared
 * Configuration, which falls back to classpath templates. When results are nested within one
 * request, the outermost render owns a buffer kept in a request attribute, and the inner renders
 * write into it.
 */
package com.talroria.idas.alice.web.freemarker;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.util.ValueStack;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.StringTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import freemarker.template.TemplateModel;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.views.freemarker.FreemarkerResult;

public class FtlResult extends FreemarkerResult {

	private static final long serialVersionUID = 370624011014326518L;
	
	/**
	 * Request attribute key that marks a render already in progress.
	 */
	private static final String PARENT_TEMPLATE_WRITER =
			FtlResult.class.getName() + ".parentWriter";
	
	/**
	 * Static and shared by all instances and requests, so templates put into stringTemplateLoader
	 * stay visible to later renders.
	 */
	private static MultiTemplateLoader templateLoader = null;
	private static StringTemplateLoader stringTemplateLoader =
			new StringTemplateLoader();
	
	private static Properties props = new Properties();
	
	private String ftlStr;
	
	private Writer writer = new StringWriter();
	 
	static {
		TemplateLoader[] loaders = new TemplateLoader[2];
		loaders[0] = stringTemplateLoader;
		// The string loader is consulted first, so a string template shadows a classpath file with
		// the same name.
		loaders[1] = new ClassTemplateLoader(FtlResult.class, "/");
		templateLoader = new MultiTemplateLoader(loaders);
		
		props.put("default_encoding", "utf-8");
		props.put("locale", "zh_CN");
	}
	
	@Override
	public void doExecute(String finalLocation, ActionInvocation invocation)
			throws IOException, TemplateException {
		this.location = finalLocation;
		
		// A cloned Configuration gets its own loader and settings instead of altering the one
		// FreemarkerManager holds.
		this.configuration = (Configuration) getConfiguration().clone();
		this.wrapper = getObjectWrapper();
		
		ActionContext ctx = invocation.getInvocationContext();
		HttpServletRequest req = (HttpServletRequest)ctx.get(
				ServletActionContext.HTTP_REQUEST);
		
		// Sets the loader and settings on this call's copy of the shared Configuration, so the
		// application's own templates keep theirs.
		this.configuration.setTemplateLoader(templateLoader);
		this.configuration.setSettings(props);
		
		// A later call with the same location replaces the earlier string.
		stringTemplateLoader.putTemplate(finalLocation, ftlStr);  
		
		Template template = this.configuration.getTemplate(location);
		
		TemplateModel model = createModel(); 
		
		if(preTemplateProcess(template, model)){
			try {
				// getWriter returns this same field, which is a StringWriter unless a subclass
				// overrides getWriter.
				this.writer = this.getWriter();
				
				if(isWriteIfCompleted() || 
					this.configuration.getTemplateExceptionHandler() == 
					TemplateExceptionHandler.RETHROW_HANDLER) {
					// Render into a shared buffer; the top-level template copies it to the writer
					CharArrayWriter caw;
					boolean isTopLevelTag;
					Object obj =
							req.getAttribute(PARENT_TEMPLATE_WRITER);
					// Without the attribute, this is the outermost render and creates the shared
					// buffer. Otherwise it writes into the parent's buffer and leaves copying to
					// the parent.
					if(obj == null) {
						isTopLevelTag = true;
						caw = null;
					} else {
						isTopLevelTag = false;
						caw = (CharArrayWriter) obj;
					}
					
					if(isTopLevelTag){
						caw = new CharArrayWriter();
						req.setAttribute(PARENT_TEMPLATE_WRITER, caw);
					}
					try{
						template.process(model, caw);
						// Only the outermost render copies the buffer into its writer.
						if(isTopLevelTag && caw != null) {
							caw.flush();
							caw.writeTo(this.writer);
						}
					} catch(Throwable e){
						// The attribute is cleared on failure too, so a later render in the same
						// request does not find a stale buffer.
						if(isTopLevelTag && caw != null) {
							// Remove the old template writer ref
							req.removeAttribute(PARENT_TEMPLATE_WRITER);
							// Close the old template writer
							caw.close();
						}
						throw e;
					}
					if(isTopLevelTag && caw != null) {
						// Remove the old template writer ref
						req.removeAttribute(PARENT_TEMPLATE_WRITER);
						// Close the old template writer
						caw.close();
					}
				} else {
					// Renders straight into the writer when neither write-if-completed nor the
					// rethrow handler applies.
					template.process(model, this.writer);
				}
			} finally {
				// postTemplateProcess runs even if rendering throws.
				postTemplateProcess(template, model);
			}
		}
		
	}
	
	public Writer getWriter() throws IOException {
		return writer;
	}
	
	protected Configuration getConfiguration(){
		return freemarkerManager.getConfiguration(ServletActionContext.
				getServletContext());
	}
	
	public String getFtlStr() {
		return ftlStr;
	}
	
	public void setFtlStr(String ftlStr) {
		this.ftlStr = ftlStr;
	}
	
	/**
	 * Sets the template string and pushes o onto the value stack, so the template can use o's
	 * properties as top-level names.
	 */
	public void doExecute(String finalLocation, String ftlStr, 
			Object o, ActionInvocation invocation) 
					throws IOException, TemplateException{
		this.ftlStr = ftlStr;
		ValueStack stack =  ServletActionContext.getValueStack(
				(HttpServletRequest)invocation.getInvocationContext().get(
				ServletActionContext.HTTP_REQUEST));
		// Pushes o onto the value stack so the template can read its properties directly, and pops
		// it again once the template has run.
		stack.push(o);
		try {
			this.doExecute(finalLocation, invocation);
		} finally {
			stack.pop();
		}
	}
	
	public void close() {
		if(this.writer != null){
			try {
				this.writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
