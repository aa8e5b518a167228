/*
 * Loads configuration for the xml extension using the XML properties format defined by
 * java.util.Properties.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.Config;
import com.talroria.idas.alice.config.base.LinkConfigResources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * xml格式配置文件解析
 */
@LinkConfigResources(extension = "xml")
public class XmlConfig extends Config {

    @Override
    protected Properties loadConfigImpl(InputStream inputStream) throws IOException {
        Properties prop = new Properties();
        // loadFromXML closes the stream when it returns; a null stream throws here instead of
        // giving an empty result.
        prop.loadFromXML(inputStream);
        return prop;
    }
}
