/*
 * Flattens an INI stream into one Properties: each section entry is stored under a key built by
 * ConfigUtils.getConfigKey from the section name and entry key, then root-level entries are added
 * under their plain names.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.Config;
import com.talroria.idas.alice.config.base.LinkConfigResources;
import com.talroria.idas.alice.config.util.ConfigUtils;
import com.talroria.idas.alice.core.lang.Ini;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@LinkConfigResources(extension="ini")
public class IniConfig extends Config{
	@Override
	protected Properties loadConfigImpl(InputStream inputStream)
			throws IOException {
		Properties props = new Properties();
		Ini ini = new Ini(inputStream);
		Set<String> iniSections = ini.sections();
		for(String iniSection : iniSections){
			Properties sectionProps = ini.properties(iniSection);
			for(Map.Entry<Object, Object> entry : sectionProps.entrySet()){
				props.put(ConfigUtils.getConfigKey(iniSection, 
						(String)entry.getKey()),entry.getValue());
			}
		}
		// Root entries are written last, so one whose name equals a combined section key
		// overwrites that section value.
		Set<String> rootProps = ini.properties();
		for(String rootProp : rootProps){
			props.put(rootProp, ini.getProperty(rootProp));
		}
		return props;
	}
}
