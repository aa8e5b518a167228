/*
 * Reads a line-based key=value stream into a Properties object for resources with the props
 * extension, skipping blank lines and lines starting with # and returning an empty result when the
 * stream is null.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.Config;
import com.talroria.idas.alice.config.base.LinkConfigResources;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * properties格式配置文件解析
 */
@LinkConfigResources(extension = "props")
public class PropsConfig extends Config {

    @Override
    public Properties loadConfigImpl(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        if (inputStream == null) {
            return properties;
        }
        // Each line is trimmed before any test, so indented comments and lines holding only spaces
        // are skipped as well.
        for (String line : Ios.readLines(inputStream)) {
            String trim = line.trim();
            if (trim.length() == 0 || trim.startsWith("#")) {
                continue;
            }
            // Key and value are each trimmed around the '=' separator, and a line whose key comes
            // out empty is dropped rather than stored under "".
            String key = Strings.substringBefore(trim, "=").trim();
            String value = Strings.substringAfter(trim, "=").trim();
            if (Strings.isEmpty(key)) {
                continue;
            }
            // Properties.put replaces any earlier entry, so if a key appears twice the last line
            // wins.
            properties.put(key, value);
        }
        return properties;
    }
}
