/*
 * Wraps a request so that later code only sees cleaned data. A header whose name matches the name
 * blacklist reads as an empty string. Header values and parameter values that match the value
 * blacklist read as empty strings. getParameterMap also drops parameters whose names are dirty.
 */
package com.talroria.idas.alice.web.xss;

import com.talroria.idas.alice.core.lang.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class CrossSiteWrapper extends HttpServletRequestWrapper {

    public CrossSiteWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public String getHeader(String name) {
        // The header name is checked with the parameter-name patterns, since CrossSiteUtils has no
        // separate header pair.
        if (CrossSiteUtils.hasDirtyString(name)) {
            return "";
        }
        String header = super.getHeader(name);
        return CrossSiteUtils.replaceValue(header);
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> resultMap = new HashMap<>();
        // putAll copies only references, so replaceValues rewrites the same String[] objects the
        // wrapped request returned. Removing entries affects only this new map.
        resultMap.putAll(super.getParameterMap());
        Set<Map.Entry<String, String[]>> entries = resultMap.entrySet();
        Iterator<Map.Entry<String, String[]>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String[]> next = iterator.next();
            String key = next.getKey();
            // Dirty names are removed through the iterator, which is the only way to delete
            // entries while walking the entry set.
            if (CrossSiteUtils.hasDirtyString(key)) {
                iterator.remove();
            } else {
                String[] parameterValues = next.getValue();
                CrossSiteUtils.replaceValues(parameterValues);
            }
        }
        return resultMap;
    }

    @Override
    public String getParameter(String name) {
        String parameter = super.getParameter(name);
        // Absent and empty values are returned unchanged.
        if (Strings.isEmpty(parameter)) {
            return parameter;
        }
        return CrossSiteUtils.replaceValue(parameter);
    }

    @Override
    public String[] getParameterValues(String name) {
        String[] parameterValues = super.getParameterValues(name);
        if (parameterValues == null) {
            return null;
        }
        // Cleans the array returned by the wrapped request in place and hands back that same
        // array.
        CrossSiteUtils.replaceValues(parameterValues);
        return parameterValues;
    }
}
