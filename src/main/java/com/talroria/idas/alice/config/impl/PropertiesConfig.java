/*
 * Loads properties resources with the standard Properties.load, which reads the byte stream as
 * ISO-8859-1 and handles escapes.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.Config;
import com.talroria.idas.alice.config.base.LinkConfigResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@LinkConfigResources(extension="properties")
public class PropertiesConfig extends Config{
	@Override
	protected Properties loadConfigImpl(InputStream inputStream) throws IOException {
		Properties props = new Properties();
		props.load(inputStream);
		return props;
	}
}
