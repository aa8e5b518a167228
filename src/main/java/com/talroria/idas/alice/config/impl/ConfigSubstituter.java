/*
 * Value filter that expands references in a value against all properties the configurable exposes,
 * using a fresh set each call so nothing carries between lookups.
 */
package com.talroria.idas.alice.config.impl;

import com.talroria.idas.alice.config.base.ConfigValueFilter;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.core.lang.Substituters;

import java.util.HashSet;

public class ConfigSubstituter implements ConfigValueFilter {
	@Override
	public String filter(Configurable configurable, String value) {
		HashSet<String> stack = new HashSet<>();
		return Substituters.parse(value, configurable.getConfigProperties(), stack, true);
	}
}
