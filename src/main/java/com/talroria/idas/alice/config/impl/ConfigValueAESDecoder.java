/*
 * Value filter that decrypts values starting with {AES} using the CONFIGAESKEY env setting,
 * falling back to a built-in key; any other value passes through unchanged.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.ConfigValueFilter;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.security.util.CryptorUtils;

public class ConfigValueAESDecoder implements ConfigValueFilter{
	@Override
	public String filter(Configurable configurable, String value) {
		if(!Strings.startsWith(value, "{AES}")){
			return value;
		}
		// substring(5) drops exactly the five-character {AES} prefix before decryption.
		return CryptorUtils.decrypt(configurable.getConfigManager().getEnvConfig().
				getString("CONFIGAESKEY", "<AES_KEY_PLACEHOLDER>"),
				value.substring(5),
				CryptorUtils.Algrithom.AES);
	}
}
