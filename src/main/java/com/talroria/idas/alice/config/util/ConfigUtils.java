/*
 * Builds and splits composite config keys of the form category^dataKey, where the last '^' is the
 * separator, and derives a parent category by appending "^parent".
 */
package com.talroria.idas.alice.config.util;

import com.talroria.idas.alice.core.lang.Strings;

public abstract class ConfigUtils {

    private static final String CATE_DATEKEY_SPLIT = "^";
    private static final String PARENT = CATE_DATEKEY_SPLIT + "parent";

    /**
     * 获取分类名
     */
    public static String getCategory(String configKey) {
        if (Strings.isEmpty(configKey)) {
            return "";
        }
        // The last '^' is used, so "a^b^c" gives category "a^b" and data key "c"; a key with no
        // '^' gives "".
        int i = configKey.lastIndexOf(CATE_DATEKEY_SPLIT);
        return i == -1 ? "" : configKey.substring(0, i);
    }

    /**
     * parent
     */
    public static String parentCategory(String category) {
        // For "db" this returns "db^parent", and getCategory on that result gives back "db".
        return category + PARENT;
    }

    /**
     * 获取key
     */
    public static String getDataKey(String configKey) {
        if (Strings.isEmpty(configKey)) {
            return "";
        }
        int i = configKey.lastIndexOf(CATE_DATEKEY_SPLIT);
        // With no '^' this returns "" and not the whole key, so getDataKey("x") is "".
        return i == -1 ? "" : configKey.substring(i + 1);
    }

    /**
     * 获取key
     */
    public static String getConfigKey(String category, String dataKey) {
        // An empty category returns dataKey unchanged, so getCategory on the result is "" unless
        // dataKey itself contains '^'.
        if (Strings.isEmpty(category)) {
            return dataKey;
        }

        return category + CATE_DATEKEY_SPLIT + dataKey;
    }

}
